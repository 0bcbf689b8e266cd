/*
 * Robolectric tests of the listing list and the grouped lists against the local test server. They
 * cover the row fields and thumbnails, numeric sorting, the empty result, a server that is down or
 * never answers, and opening a filtered list from a group. The static helpers are also used by
 * DettaglioTest.
 */
package altetix.guerzoni;

import static altetix.guerzoni.TestSupport.nextStarted;
import static altetix.guerzoni.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListeTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	// The screens ask the server on a worker thread and show its answer through the main looper.
	static ListaAnnunci lista(Intent intent) {
		ListaAnnunci lista = Robolectric.buildActivity(ListaAnnunci.class, intent).setup().get();
		// The wait also ends when the screen is finishing, so the connection-error test returns
		// instead of waiting for an adapter.
		waitFor(() -> lista.list.getAdapter() != null || lista.isFinishing());
		return lista;
	}

	private static ListaAnnunciRaggruppataPerCategoria gruppi(Intent intent) {
		ListaAnnunciRaggruppataPerCategoria gruppi = Robolectric.buildActivity(ListaAnnunciRaggruppataPerCategoria.class, intent).setup().get();
		// The grouped screen sets its adapter field once the server's answer arrives.
		waitFor(() -> gruppi.adapter != null);
		return gruppi;
	}

	static Intent vendita() {
		// This is the sale search, contract 1; the other filters are left to ListaAnnunci's
		// defaults.
		return new Intent(RuntimeEnvironment.getApplication(), ListaAnnunci.class).putExtra("id_contratto", 1);
	}

	private static String text(ListaAnnunci lista, int id) {
		return ((TextView) lista.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static List<String> column(ListView list, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			values.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get(key));
		return values;
	}

	@Test
	public void listShowsTheCountAndRowsWithThumbnails() {
		ListaAnnunci lista = lista(vendita());
		ListView list = (ListView) lista.findViewById(R.id.list);
		// With results, this view shows the count: here "4" for four listings.
		assertEquals("4", text(lista, R.id.nessun_annuncio));
		assertEquals(List.of("1", "2", "4", "6"), column(list, "ida"));

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Villa con giardino", ((TextView) row.findViewById(R.id.text_titolo)).getText().toString());
		assertEquals("450000 €", ((TextView) row.findViewById(R.id.text_prezzo)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.image);
		// setImageBitmap(null) already leaves a drawable: wait for the thumbnail's bitmap itself.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

		// Listing 4 has price and area 0.
		View nd = list.getAdapter().getView(2, null, list);
		// A zero price or area is shown as "n.d.", not as 0.
		assertEquals("n.d.", ((TextView) nd.findViewById(R.id.text_prezzo)).getText().toString());
		assertEquals("n.d.", ((TextView) nd.findViewById(R.id.text_mq)).getText().toString());
	}

	@Test
	public void sortButtonsAlternateAscendingAndDescending() {
		ListaAnnunci lista = lista(vendita());
		ListView list = (ListView) lista.findViewById(R.id.list);

		lista.findViewById(R.id.pulsante_prezzo).performClick();
		// Each tap flips the order. The sort is numeric: the area order "0","85","120","220" would
		// come out as "0","120","220","85" if the values were compared as strings.
		assertEquals(List.of("0", "180000", "240000", "450000"), column(list, "prezzo"));
		lista.findViewById(R.id.pulsante_prezzo).performClick();
		assertEquals(List.of("450000", "240000", "180000", "0"), column(list, "prezzo"));

		lista.findViewById(R.id.pulsante_mq).performClick();
		assertEquals(List.of("0", "85", "120", "220"), column(list, "mq"));
		lista.findViewById(R.id.pulsante_mq).performClick();
		assertEquals(List.of("220", "120", "85", "0"), column(list, "mq"));
	}

	@Test
	public void searchWithoutResultsSaysSoAndHidesSorting() {
		// Contract 3 has no listings, so the sort buttons are hidden and a message replaces the
		// count.
		ListaAnnunci lista = lista(vendita().putExtra("id_contratto", 3));
		assertTrue(text(lista, R.id.nessun_annuncio).startsWith("Nessun annuncio trovato"));
		assertEquals(View.INVISIBLE, lista.findViewById(R.id.pulsante_prezzo).getVisibility());
		assertEquals(View.INVISIBLE, lista.findViewById(R.id.pulsante_mq).getVisibility());
	}

	@Test
	public void serverDownGivesTheConnectionErrorAndClosesTheList() throws Exception {
		// The server is restarted in finally so a failure here cannot leave it down for the tests
		// after this one.
		TestSupport.stopServer();
		try {
			ListaAnnunci lista = lista(vendita());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Errore di connessione!"));
			assertTrue(lista.isFinishing());
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void screensShowUpWhileTheServerHasNotAnswered() throws Exception {
		TestSupport.stopServer();
		// Connections wait unanswered in this socket's backlog until close() resets them.
		ServerSocket held = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"));
		List<Activity> screens = new ArrayList<Activity>();
		try {
			try {
				screens.add(Robolectric.buildActivity(ListaAnnunci.class, vendita()).setup().get());
				screens.add(Robolectric.buildActivity(ListaAnnunciRaggruppataPerCategoria.class, new Intent().putExtra("scelta", 1)).setup().get());
				screens.add(Robolectric.buildActivity(DettaglioAnnuncio.class, new Intent().putExtra("id_annuncio", "1")).setup().get());
				// All three screens are built without waiting for the server, and none has given
				// up yet.
				for (Activity screen : screens)
					assertFalse(screen.isFinishing());
			} finally {
				// Closing the socket resets the held connections, so each screen gets an error and
				// finishes.
				held.close();
			}
			// Only once all three have finished is the toast text checked.
			waitFor(() -> screens.stream().allMatch(Activity::isFinishing));
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Errore di connessione!"));
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void groupsByTypeAndByComuneOpenTheFilteredList() {
		// scelta 1 groups the listings by property type.
		Intent byType = new Intent(RuntimeEnvironment.getApplication(), ListaAnnunciRaggruppataPerCategoria.class).putExtra("scelta", 1);
		ListaAnnunciRaggruppataPerCategoria groups = gruppi(byType);
		ListView list = (ListView) groups.findViewById(R.id.list);
		assertEquals(List.of("Villa", "Appartamento", "Negozio", "Monolocale"), column(list, "nome"));
		// Counts run in step with the names: "Appartamento" has 3 listings, and the list opened
		// below shows exactly those three.
		assertEquals(List.of("1", "3", "1", "1"), column(list, "contatore"));
		// Row 1 is "Appartamento". Its type id 5 goes out as an int extra on the list intent.
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted();
		assertEquals(ListaAnnunci.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("id_tipologia", 0));
		assertEquals(List.of("2", "3", "6"), column((ListView) lista(intent).findViewById(R.id.list), "ida"));

		// The same intent is copied with scelta 2, which groups by comune.
		Intent byComune = new Intent(byType).putExtra("scelta", 2);
		groups = gruppi(byComune);
		list = (ListView) groups.findViewById(R.id.list);
		assertEquals(List.of("Modena", "Carpi", "Sassuolo"), column(list, "nome"));
		View row = list.getAdapter().getView(1, null, list);
		// ContatoreAdapter puts the name in text1 and the count in text2.
		assertEquals("Carpi", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		list.performItemClick(null, 1, 1);
		intent = nextStarted();
		// Carpi's id 102 travels as a string extra, and the list opened from it shows listings 3
		// and 6.
		assertEquals("102", intent.getStringExtra("stringa_id_comune"));
		assertEquals(List.of("3", "6"), column((ListView) lista(intent).findViewById(R.id.list), "ida"));
	}
}
