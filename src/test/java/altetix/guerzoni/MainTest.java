package altetix.guerzoni;

import static altetix.guerzoni.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void choose(Main main, int button, int row) {
		main.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	/** Opens SelezioneDaA from the button, lets it act, and hands its result back to Main. */
	private static SelezioneDaA range(Main main, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelezioneDaA.class, intent).setup().get();
	}

	private static void back(Main main, SelezioneDaA selezione) {
		shadowOf(main).receiveResult(new Intent(main, SelezioneDaA.class), shadowOf(selezione).getResultCode(), shadowOf(selezione).getResultIntent());
	}

	private static SelezioneDaA typed(String min, String max) {
		SelezioneDaA selezione = Robolectric.buildActivity(SelezioneDaA.class,
				new Intent().putExtra("tipologia_selezione", SelezioneDaA.TIPOLOGIA_PREZZO)).setup().get();
		((TextView) selezione.findViewById(R.id.min)).setText(min);
		((TextView) selezione.findViewById(R.id.max)).setText(max);
		selezione.findViewById(R.id.button_ok).performClick();
		return selezione;
	}

	@Test
	public void formSearchesWithEveryCriterionAndIsShownAgainOnTheNextOpen() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Contratto: Vendita", text(main, R.id.button_contratto));
		assertEquals("Prezzo: Qualsiasi", text(main, R.id.button_prezzo));

		choose(main, R.id.button_contratto, 1);
		assertEquals("Contratto: Affitto", text(main, R.id.button_contratto));
		choose(main, R.id.button_tipologia, 1);
		assertEquals("Tipologia: Appartamento", text(main, R.id.button_tipologia));
		choose(main, R.id.button_comune, 1);
		choose(main, R.id.button_zona, 1);
		assertEquals("Zona: Centro", text(main, R.id.button_zona));
		// Another comune clears the zone.
		choose(main, R.id.button_comune, 2);
		assertEquals("Comune: Carpi", text(main, R.id.button_comune));
		assertEquals("Zona: Qualsiasi", text(main, R.id.button_zona));
		choose(main, R.id.button_zona, 1);

		SelezioneDaA prezzo = range(main, R.id.button_prezzo);
		((TextView) prezzo.findViewById(R.id.min)).setText("800");
		((TextView) prezzo.findViewById(R.id.max)).setText("100");
		prezzo.findViewById(R.id.button_ok).performClick();
		back(main, prezzo);
		assertEquals("Prezzo: da 100 a 800 \u20ac", text(main, R.id.button_prezzo));

		SelezioneDaA locali = range(main, R.id.button_locali);
		assertEquals("Numero di locali", locali.getTitle().toString());
		shadowOf(locali.getListView()).performItemClick(2);
		back(main, locali);
		assertEquals("Locali: da 2 locali", text(main, R.id.button_locali));

		SelezioneDaA superficie = range(main, R.id.button_superficie);
		shadowOf(superficie.getListView()).performItemClick(1);
		back(main, superficie);
		assertEquals("Superficie: fino a 30 mq", text(main, R.id.button_superficie));
		superficie = range(main, R.id.button_superficie);
		shadowOf(superficie.getListView()).performItemClick(3);
		back(main, superficie);

		main.findViewById(R.id.button_ricerca).performClick();
		Intent intent = nextStarted();
		assertEquals(ListaAnnunci.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("id_contratto", 0));
		assertEquals(5, intent.getIntExtra("id_tipologia", 0));
		assertEquals("102", intent.getStringExtra("stringa_id_comune"));
		assertEquals("21", intent.getStringExtra("stringa_id_zona"));
		assertEquals(List.of(100, 800, 2, -1, 50, 100), List.of(intent.getIntExtra("prezzo_da", 0), intent.getIntExtra("prezzo_a", 0),
				intent.getIntExtra("locali_da", 0), intent.getIntExtra("locali_a", 0), intent.getIntExtra("superf_da", 0), intent.getIntExtra("superf_a", 0)));
		assertEquals(List.of("3"), ListeTest.column((ListView) ListeTest.lista(intent).findViewById(R.id.list), "ida"));

		Main again = Robolectric.buildActivity(Main.class).setup().get();
		for (int id : new int[] { R.id.button_contratto, R.id.button_tipologia, R.id.button_comune, R.id.button_zona,
				R.id.button_prezzo, R.id.button_locali, R.id.button_superficie })
			assertEquals(text(main, id), text(again, id));
		assertEquals("Zona: Centro", text(again, R.id.button_zona));
		// The saved bounds come back in the range screen's fields.
		assertEquals("100", text(range(again, R.id.button_prezzo), R.id.min));
	}

	@Test
	public void typedBoundsTreatZeroAndEmptyFieldsAsOpen() {
		for (String[] c : new String[][] { { "0", "" }, { "", "0" }, { "", "" } }) {
			SelezioneDaA selezione = typed(c[0], c[1]);
			assertEquals(Activity.RESULT_OK, shadowOf(selezione).getResultCode());
			assertEquals(-1, shadowOf(selezione).getResultIntent().getIntExtra("param_selezione_da", 0));
			assertEquals(-1, shadowOf(selezione).getResultIntent().getIntExtra("param_selezione_a", 0));
		}
		// One open side stays open and is not swapped into the other.
		assertEquals(-1, shadowOf(typed("", "500")).getResultIntent().getIntExtra("param_selezione_da", 0));
		assertEquals(-1, shadowOf(typed("500", "")).getResultIntent().getIntExtra("param_selezione_a", 0));
	}
}
