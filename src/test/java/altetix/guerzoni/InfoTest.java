/*
 * Robolectric tests of the Info screen. They check that it shows a 160 px wide logo, text starting
 * with "Chi siamo" and the mail address. They also check that its menu items start a dial intent,
 * a mail chooser filled from string resources, and the list grouped by comune.
 */
package altetix.guerzoni;

import static altetix.guerzoni.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsTheRoundedLogoTheAgencyTextAndTheMailLink() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		Bitmap logo = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.logo)).getDrawable()).getBitmap();
		// The logo is expected 160 px wide once the rounded bitmap is set on the view.
		assertEquals(160, logo.getWidth());
		assertTrue(((TextView) info.findViewById(R.id.testo_info)).getText().toString().startsWith("Chi siamo"));
		assertEquals("info@agenzia-esempio.it", ((TextView) info.findViewById(R.id.home_mail_to)).getText().toString());
	}

	/** Builds the menu as the app does and selects the item with this title, as a user would. */
	private static Intent select(Info info, Menu menu, String title) {
		// Items are matched by title text. The chosen one must be reported handled, and the intent
		// it started is returned. An unknown title fails the test.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				assertTrue(info.onOptionsItemSelected(item));
				return nextStarted();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void menuDialsMailsAndOpensTheListByComune() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		Menu menu = new RoboMenu(info);
		// onCreateOptionsMenu fills the RoboMenu, so select sees the same items the app builds.
		assertTrue(info.onCreateOptionsMenu(menu));

		Intent dial = select(info, menu, "Chiama");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The tel URI keeps a space after "tel:", followed by the number resource.
		assertEquals("tel: " + info.getString(R.string.telefono_agenzia), dial.getData().toString());

		Intent chooser = select(info, menu, "Contatti");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped inside the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { info.getString(R.string.mail_contatti_destinatario) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(info.getString(R.string.mail_contatti_oggetto), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(info.getString(R.string.mail_contatti_corpo), mail.getStringExtra(Intent.EXTRA_TEXT));

		Intent byComune = select(info, menu, "Cerca per comune");
		assertEquals(ListaAnnunciRaggruppataPerCategoria.class.getName(), byComune.getComponent().getClassName());
		// scelta 2 opens the grouped list by comune, as ListeTest's comune case also uses.
		assertEquals(2, byComune.getIntExtra("scelta", 0));
	}
}
