package altetix.guerzoni;

import static altetix.guerzoni.TestSupport.nextStarted;
import static altetix.guerzoni.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Home home;
	private SplashScreen splash;

	@Before
	public void startHome() {
		home = Robolectric.buildActivity(Home.class).setup().get();
		Intent intent = nextStarted();
		assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
		// Only created: the main looper has not run yet, so loading has not begun.
		splash = Robolectric.buildActivity(SplashScreen.class, intent).create().get();
	}

	private void finishLoading() {
		waitFor(() -> home.findViewById(R.id.button_cerca) != null && splash.isFinishing());
	}

	@Test
	public void splashFillsItsBarWhileTheDatabaseIsBuiltThenHomeShowsItsButtons() {
		finishLoading();
		assertEquals(1000, ((ProgressBar) splash.findViewById(R.id.progress_splash)).getProgress());
		assertEquals(1000, ((ProgressBar) splash.findViewById(R.id.progress_splash)).getMax());
		for (int id : new int[] { R.id.button_contatti, R.id.button_dovesiamo, R.id.button_cerca_comuni, R.id.button_cerca_tip, R.id.button_info })
			assertTrue(home.findViewById(id).isShown());
		assertTrue(home.getDatabasePath("guerzoni.db").exists());
		assertTrue(!home.isFinishing());
	}

	@Test
	public void backOnTheSplashBeforeTheEndClosesHome() {
		splash.onBackPressed();
		waitFor(() -> home.isFinishing());
		finishLoading();
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		finishLoading();
		home.findViewById(R.id.button_cerca).performClick();
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());

		home.findViewById(R.id.button_cerca_comuni).performClick();
		Intent intent = nextStarted();
		assertEquals(ListaAnnunciRaggruppataPerCategoria.class.getName(), intent.getComponent().getClassName());
		assertEquals(Home.SCELTA_COMUNE, intent.getIntExtra("scelta", 0));

		home.findViewById(R.id.button_cerca_tip).performClick();
		intent = nextStarted();
		assertEquals(ListaAnnunciRaggruppataPerCategoria.class.getName(), intent.getComponent().getClassName());
		assertEquals(Home.SCELTA_TIPOLOGIA, intent.getIntExtra("scelta", 0));

		home.findViewById(R.id.button_info).performClick();
		assertEquals(Info.class.getName(), nextStarted().getComponent().getClassName());

		home.findViewById(R.id.button_dovesiamo).performClick();
		intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("geo:44.646,10.925?q=Via Roma 1, Modena", intent.getData().toString());

		home.findViewById(R.id.button_contatti).performClick();
		intent = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@agenzia-esempio.it" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Richiesta informazioni Agenzia Immobiliare Esempio", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
