/*
 * Robolectric tests of the listing detail screen against the test server that is started before
 * each test. They cover opening it from a list tap, its fields and photo gallery, the geo, dial
 * and mail intents, "n.d." for missing data, and adding, listing and removing favourites through
 * the menu.
 */
package altetix.guerzoni;

import static altetix.guerzoni.TestSupport.nextStarted;
import static altetix.guerzoni.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DettaglioTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Builds an intent carrying only the listing id, as the string extra "id_annuncio".
	 */
	private static DettaglioAnnuncio dettaglio(String id) {
		return dettaglio(new Intent(RuntimeEnvironment.getApplication(), DettaglioAnnuncio.class).putExtra("id_annuncio", id));
	}

	/** The answers arrive through the main looper; the info answer binds the agency buttons. */
	private static DettaglioAnnuncio dettaglio(Intent intent) {
		DettaglioAnnuncio d = Robolectric.buildActivity(DettaglioAnnuncio.class, intent).setup().get();
		// The wait also ends when the screen is finishing, so a failed load returns instead of
		// waiting for listeners that never come.
		waitFor(() -> d.findViewById(R.id.button_map).hasOnClickListeners() || d.isFinishing());
		return d;
	}

	private static String text(DettaglioAnnuncio d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tapOnAListingOpensItsPhotosFieldsAndAgencyButtons() {
		ListaAnnunci lista = ListeTest.lista(ListeTest.vendita());
		ListView list = (ListView) lista.findViewById(R.id.list);
		// Position 0 of the sale list is listing "1", whose id becomes the detail intent's extra.
		list.performItemClick(null, 0, 0);
		Intent intent = nextStarted();
		assertEquals("1", intent.getStringExtra("id_annuncio"));
		DettaglioAnnuncio d = dettaglio(intent);

		Gallery gallery = (Gallery) d.findViewById(R.id.Gallery01);
		// Listing 1 has two photos, one per gallery cell.
		assertEquals(2, gallery.getAdapter().getCount());
		// The photo is fetched on a worker thread; 640x480 is decoded at half size for a 200 px request.
		ImageView cell = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The drawable is still empty right after getView, before the worker has set the photo.
		assertNull(cell.getDrawable());
		waitFor(() -> cell.getDrawable() != null);
		Bitmap photo = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		// 320 is half of the 640 px source width, from the half-size decode.
		assertEquals(320, photo.getWidth());

		assertEquals("Villa con giardino", text(d, R.id.scheda_titolo));
		assertEquals("450000 €", text(d, R.id.scheda_prezzo));
		assertEquals("220 mq", text(d, R.id.scheda_dimensioni));
		assertEquals("95 Kwh/mq annuo", text(d, R.id.scheda_ipe));
		assertEquals("C", text(d, R.id.scheda_classe_energetica));
		assertEquals("Agenzia Immobiliare Esempio", text(d, R.id.ag_nome));
		assertEquals("tel: 059 000000", text(d, R.id.ag_telefono));

		d.findViewById(R.id.button_geo_annuncio).performClick();
		// Listing 1 has coordinates, and both geo buttons query them as "lat,lon".
		assertEquals("geo:0,0?q=44.646,10.925", nextStarted().getData().toString());
		d.findViewById(R.id.button_map).performClick();
		assertEquals("geo:0,0?q=44.646,10.925", nextStarted().getData().toString());
		d.findViewById(R.id.button_call).performClick();
		intent = nextStarted();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel: 059 000000", intent.getData().toString());
		d.findViewById(R.id.button_sendMail).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Richiesta informazioni rif:V001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void listingWithoutPhotosCoordinatesOrEnergyDataShowsNd() {
		DettaglioAnnuncio d = dettaglio("3");
		// A listing with no photos gets no gallery adapter at all, not an empty one.
		assertNull(((Gallery) d.findViewById(R.id.Gallery01)).getAdapter());
		assertEquals("n.d.", text(d, R.id.scheda_ipe));
		assertEquals("n.d.", text(d, R.id.scheda_classe_energetica));
		d.findViewById(R.id.button_geo_annuncio).performClick();
		// Without coordinates, the two buttons fall back to different address texts: the listing's
		// own address and the agency's address from the info answer.
		assertEquals("geo:0,0?q=Corso Cabassi 5 Carpi", nextStarted().getData().toString());
		d.findViewById(R.id.button_map).performClick();
		assertEquals("geo:0,0?q=Via Roma 1, Modena", nextStarted().getData().toString());
	}

	@Test
	public void menuAddsAndRemovesFavouritesAndPreferitiListsThem() {
		DettaglioAnnuncio d = dettaglio("2");
		shadowOf(d).clickMenuItem(R.id.menu_elenco_preferiti);
		// The favourites list starts empty in each test, so listing them shows this toast instead
		// of opening a list.
		assertEquals("Nessun annuncio presenti fra i preferiti!!", ShadowToast.getTextOfLatestToast());

		shadowOf(d).clickMenuItem(R.id.menu_preferiti);
		assertEquals("Annuncio inserito nei preferiti!!", ShadowToast.getTextOfLatestToast());
		assertTrue(d.dbh.isPreferito("2"));
		// The favourite added from another detail screen lands in the same database, so both ids
		// appear below.
		shadowOf(dettaglio("4")).clickMenuItem(R.id.menu_preferiti);

		shadowOf(d).clickMenuItem(R.id.menu_elenco_preferiti);
		Intent intent = nextStarted();
		// The ids are joined with ", ", and the list screen shows exactly those listings.
		assertEquals("2, 4", intent.getStringExtra("stringa_preferiti"));
		assertEquals(List.of("2", "4"), ListeTest.column((ListView) ListeTest.lista(intent).findViewById(R.id.list), "ida"));

		// The same menu item toggles: on a listing already in favourites, it removes it.
		shadowOf(d).clickMenuItem(R.id.menu_preferiti);
		assertEquals("Annuncio rimosso dai preferiti!!", ShadowToast.getTextOfLatestToast());
		// Only listing "4" is left once "2" is removed.
		assertEquals("4", d.dbh.getPreferiti());
	}
}
