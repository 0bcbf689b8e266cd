/*
 * Keeps the current search in the fields below and shows it on the buttons through mostraRicerca.
 * The fields start from the single saved row in the database. Contract and type choices come from
 * local tables, and comune and zona choices come from the server. The scegli dialog writes the
 * chosen id and text back into the fields. Price, rooms and area bounds come back from
 * SelezioneDaA through onActivityResult. The search button saves every field to the database
 * first, then passes the ids and bounds to ListaAnnunci as extras.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.guerzoni.db.Contratti_table;
import altetix.guerzoni.db.Cronologia_table;
import altetix.guerzoni.db.DatabaseHelper;
import altetix.guerzoni.db.TipologieImmobili_table;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The search form: it opens on the last search saved in the database, lets each criterion be
 * changed, and on search saves it again and opens ListaAnnunci with its filters.
 */
public class Main extends Activity {

	/**
	 * These are internal codes that scegli's switch uses to pick which id/text pair a choice
	 * updates. They are not request codes: range pickers use SelezioneDaA's own constants, and
	 * those constants are what onActivityResult switches on.
	 */
	private static final int CONTRATTO = 0, TIPOLOGIA = 1, COMUNE = 2, ZONA = 3;

	DatabaseHelper dbh;
	/**
	 * The tracker session is started in onCreate and stopped in onDestroy, so it lasts as long as
	 * the activity does.
	 */
	GoogleAnalyticsTracker tracker;

	/**
	 * Each text goes with the id on the next line: the text is what the button shows, and the id
	 * is what gets saved and sent. In every list built here except the contract list, id 0 is the
	 * "Qualsiasi" row.
	 */
	String testo_contratto, testo_tipologia, testo_comune, testo_zona;
	int id_contratto, id_tipologia, id_comune, id_zona;
	/**
	 * testoIntervallo builds these labels from the matching min/max pair below, so a label always
	 * describes its own bounds.
	 */
	String testo_prezzo, testo_locali, testo_superficie;
	/**
	 * -1 is an open bound.
	 */
	int min_prezzo, max_prezzo, min_locali, max_locali, min_superficie, max_superficie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each time this screen is created, the page view is recorded and sent right away with
		// dispatch.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.codiceGoogleAnalytics), this);
		tracker.trackPageView("/ANDROID_Main");
		tracker.dispatch();

		setContentView(R.layout.main);
		dbh = new DatabaseHelper(getApplicationContext());

		// The table holds a single row: the last search, or the seeded default.
		Cursor c = dbh.getCronologia();
		// If the cursor has no row, every field keeps its Java default: null texts and 0 ids and
		// bounds. Those values are what mostraRicerca shows and what a search would send.
		if (c.moveToFirst()) {
			testo_contratto = c.getString(c.getColumnIndex(Cronologia_table.TESTO_CONTRATTO));
			id_contratto = c.getInt(c.getColumnIndex(Cronologia_table.ID_CONTRATTO));
			testo_tipologia = c.getString(c.getColumnIndex(Cronologia_table.TESTO_TIPOLOGIA));
			id_tipologia = c.getInt(c.getColumnIndex(Cronologia_table.ID_TIPOLOGIA));
			testo_comune = c.getString(c.getColumnIndex(Cronologia_table.TESTO_COMUNE));
			id_comune = c.getInt(c.getColumnIndex(Cronologia_table.ID_COMUNE));
			testo_zona = c.getString(c.getColumnIndex(Cronologia_table.TESTO_ZONA));
			id_zona = c.getInt(c.getColumnIndex(Cronologia_table.ID_ZONA));
			testo_prezzo = c.getString(c.getColumnIndex(Cronologia_table.TESTO_PREZZO));
			min_prezzo = c.getInt(c.getColumnIndex(Cronologia_table.MIN_PREZZO));
			max_prezzo = c.getInt(c.getColumnIndex(Cronologia_table.MAX_PREZZO));
			testo_locali = c.getString(c.getColumnIndex(Cronologia_table.TESTO_LOCALI));
			min_locali = c.getInt(c.getColumnIndex(Cronologia_table.MIN_LOCALI));
			max_locali = c.getInt(c.getColumnIndex(Cronologia_table.MAX_LOCALI));
			testo_superficie = c.getString(c.getColumnIndex(Cronologia_table.TESTO_SUPERFICIE));
			min_superficie = c.getInt(c.getColumnIndex(Cronologia_table.MIN_SUPERFICIE));
			max_superficie = c.getInt(c.getColumnIndex(Cronologia_table.MAX_SUPERFICIE));
		}
		// The cursor is closed before any other database call; the click handlers open their own
		// cursors later.
		c.close();
		mostraRicerca();

		findViewById(R.id.button_contratto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No "Qualsiasi" row is added here, so the chosen contract is always a row of the
				// contract table.
				ArrayList<HashMap<String, String>> righe = righe(dbh.getContratto(), Contratti_table.ID_CONTRATTO, Contratti_table.DESCRIZIONE);
				scegli(CONTRATTO, "Contratto", righe, "nome", elenco(righe));
			}
		});

		findViewById(R.id.button_tipologia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<HashMap<String, String>> righe = righe(dbh.getTipologia(), TipologieImmobili_table.ID_TIPOLOGIA, TipologieImmobili_table.DESCRIZIONE);
				// Inserting at index 0 puts "Qualsiasi" (id "0") first, so dialog position 0
				// clears the type filter.
				righe.add(0, riga("0", "nome", "Qualsiasi"));
				scegli(TIPOLOGIA, "Tipologia", righe, "nome", elenco(righe));
			}
		});

		findViewById(R.id.button_comune).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ida", getString(R.string.id_agenzia)));
				// The rows come from the answer's "contatore_annunci" array, with each name under
				// the key "comune". The same list backs both the LazyAdapter and scegli, so a
				// tapped position indexes the right row.
				ArrayList<HashMap<String, String>> righe = righe(getString(R.string.url_lista_annunci_per_comune), nameValuePairs, "contatore_annunci", "comune");
				// null means the helper has already shown a toast, so no dialog opens.
				if (righe != null)
					scegli(COMUNE, "Comune", righe, "comune", new LazyAdapter(Main.this, righe, 1));
			}
		});

		findViewById(R.id.button_zona).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ida", getString(R.string.id_agenzia)));
				// Zones are requested for the comune currently chosen; when none is chosen,
				// id_comune 0 is sent as "0".
				nameValuePairs.add(new BasicNameValuePair("id_comune", Integer.toString(id_comune)));
				ArrayList<HashMap<String, String>> righe = righe(getString(R.string.url_lista_zone), nameValuePairs, "zone", "zona");
				if (righe != null)
					scegli(ZONA, "Zona", righe, "zona", new LazyAdapter(Main.this, righe, 2));
			}
		});

		findViewById(R.id.button_prezzo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current bounds go to the picker, and the answer comes back in
				// onActivityResult under the same constant used as request code.
				selezionaIntervallo(SelezioneDaA.TIPOLOGIA_PREZZO, min_prezzo, max_prezzo);
			}
		});

		findViewById(R.id.button_locali).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selezionaIntervallo(SelezioneDaA.TIPOLOGIA_LOCALI, min_locali, max_locali);
			}
		});

		findViewById(R.id.button_superficie).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selezionaIntervallo(SelezioneDaA.TIPOLOGIA_SUPERFICIE, min_superficie, max_superficie);
			}
		});

		findViewById(R.id.button_ricerca).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search is saved before the list opens, so the next onCreate reloads it. The
				// argument order follows updateCronologia: comune and zona come before tipologia,
				// unlike the field order.
				dbh.updateCronologia(dbh.getDb(), testo_contratto, id_contratto, testo_comune, id_comune, testo_zona, id_zona,
						testo_tipologia, id_tipologia, testo_prezzo, min_prezzo, max_prezzo,
						testo_locali, min_locali, max_locali, testo_superficie, min_superficie, max_superficie);

				Intent intent = new Intent(getApplicationContext(), ListaAnnunci.class);
				intent.putExtra("id_contratto", id_contratto);
				intent.putExtra("id_tipologia", id_tipologia);
				intent.putExtra("prezzo_da", min_prezzo);
				intent.putExtra("prezzo_a", max_prezzo);
				intent.putExtra("locali_da", min_locali);
				intent.putExtra("locali_a", max_locali);
				intent.putExtra("superf_da", min_superficie);
				intent.putExtra("superf_a", max_superficie);
				// Comune and zona go out as strings under names different from the int extras
				// above, and ListaAnnunci reads them as strings.
				intent.putExtra("stringa_id_comune", Integer.toString(id_comune));
				intent.putExtra("stringa_id_zona", Integer.toString(id_zona));
				startActivity(intent);
			}
		});
	}

	private void mostraRicerca() {
		((Button) findViewById(R.id.button_contratto)).setText("Contratto: " + testo_contratto);
		((Button) findViewById(R.id.button_tipologia)).setText("Tipologia: " + testo_tipologia);
		((Button) findViewById(R.id.button_comune)).setText("Comune: " + testo_comune);
		((Button) findViewById(R.id.button_zona)).setText("Zona: " + testo_zona);
		((Button) findViewById(R.id.button_prezzo)).setText("Prezzo: " + testo_prezzo);
		((Button) findViewById(R.id.button_locali)).setText("Locali: " + testo_locali);
		((Button) findViewById(R.id.button_superficie)).setText("Superficie: " + testo_superficie);
	}

	/**
	 * The text is stored under chiave rather than a fixed key, and scegli reads it back with that
	 * same chiave.
	 */
	private HashMap<String, String> riga(String id, String chiave, String testo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put(chiave, testo);
		return map;
	}

	/**
	 * The rows of a lookup table; the descriptions lose the leading space that orders some of
	 * them first.
	 */
	private ArrayList<HashMap<String, String>> righe(Cursor c, String colonna_id, String colonna_descrizione) {
		// Each description is trimmed. The cursor is closed once it is exhausted, so a caller must
		// pass a fresh cursor every time.
		ArrayList<HashMap<String, String>> righe = new ArrayList<HashMap<String, String>>();
		while (c.moveToNext())
			righe.add(riga(c.getString(c.getColumnIndex(colonna_id)), "nome", c.getString(c.getColumnIndex(colonna_descrizione)).trim()));
		c.close();
		return righe;
	}

	/**
	 * The server's ID and NOME rows, after "Qualsiasi" (0); null, with a toast, when the server
	 * can't be reached.
	 */
	private ArrayList<HashMap<String, String>> righe(String url, ArrayList<NameValuePair> nameValuePairs, String array, String chiave) {
		// getJSONfromURL returns null for any network or parsing failure, and that null takes the
		// connection-error branch.
		JSONObject json = JSONfunctions.getJSONfromURL(url, nameValuePairs);
		if (json == null) {
			Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
			return null;
		}
		ArrayList<HashMap<String, String>> righe = new ArrayList<HashMap<String, String>>();
		// "Qualsiasi" always goes in first with id "0". For example, a server array of two comuni
		// gives three rows, and position 0 means no filter.
		righe.add(riga("0", chiave, "Qualsiasi"));
		try {
			// A missing array, or an element without ID or NOME, throws here. Then the whole list
			// is dropped with the parsing toast, not shown in part.
			JSONArray elenco = json.getJSONArray(array);
			for (int i = 0; i < elenco.length(); i++)
				righe.add(riga(Integer.toString(elenco.getJSONObject(i).getInt("ID")), chiave, elenco.getJSONObject(i).getString("NOME")));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Errore parsing data", Toast.LENGTH_SHORT).show();
			return null;
		}
		return righe;
	}

	/**
	 * This is a one-line list that shows only the "nome" value of each row.
	 */
	private ListAdapter elenco(ArrayList<HashMap<String, String>> righe) {
		return new SimpleAdapter(this, righe, android.R.layout.simple_list_item_1, new String[] { "nome" }, new int[] { android.R.id.text1 });
	}

	/**
	 * which is the tapped position in the adapter. It indexes righe directly, so both must be
	 * built on the same list in the same order.
	 */
	private void scegli(final int criterio, String titolo, final ArrayList<HashMap<String, String>> righe, final String chiave, ListAdapter adapter) {
		new AlertDialog.Builder(this).setTitle(titolo).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For example, in the type list, tapping position 0 gives id 0 and text
				// "Qualsiasi".
				int id = Integer.parseInt(righe.get(which).get("id"));
				String testo = righe.get(which).get(chiave);
				switch (criterio) {
				case CONTRATTO:
					id_contratto = id;
					testo_contratto = testo;
					break;
				case TIPOLOGIA:
					id_tipologia = id;
					testo_tipologia = testo;
					break;
				case COMUNE:
					// The zones belong to the comune, so another comune clears the zone.
					if (id != id_comune) {
						id_zona = 0;
						testo_zona = "Qualsiasi";
					}
					// Picking the comune already chosen leaves the zone as it was.
					id_comune = id;
					testo_comune = testo;
					break;
				case ZONA:
					id_zona = id;
					testo_zona = testo;
					break;
				}
				// The buttons are redrawn from the fields after every choice, including one that
				// changed nothing.
				mostraRicerca();
			}
		}).show();
	}

	/**
	 * The request code is the selection type itself, so the answer can be routed back to the right
	 * bound pair. min and max travel as strings, with -1 for an open bound.
	 */
	private void selezionaIntervallo(int tipologia_selezione, int min, int max) {
		Intent intent = new Intent(this, SelezioneDaA.class);
		intent.putExtra("tipologia_selezione", tipologia_selezione);
		intent.putExtra("min", Integer.toString(min));
		intent.putExtra("max", Integer.toString(max));
		startActivityForResult(intent, tipologia_selezione);
	}

	/**
	 * Examples: (-1,-1) gives "Qualsiasi"; (150000,-1," €") gives "da 150000 €"; (-1,3," locali")
	 * gives "fino a 3 locali"; (50,120," mq") gives "da 50 a 120 mq".
	 */
	private String testoIntervallo(int da, int a, String unita) {
		if (da == -1 && a == -1)
			return "Qualsiasi";
		if (a == -1)
			return "da " + da + unita;
		if (da == -1)
			return "fino a " + a + unita;
		return "da " + da + " a " + a + unita;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier bounds and label unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		// A missing extra reads as -1, which is an open bound.
		int da = data.getIntExtra("param_selezione_da", -1);
		int a = data.getIntExtra("param_selezione_a", -1);
		switch (requestCode) {
		case SelezioneDaA.TIPOLOGIA_PREZZO:
			min_prezzo = da;
			max_prezzo = a;
			testo_prezzo = testoIntervallo(da, a, " \u20ac");
			break;
		case SelezioneDaA.TIPOLOGIA_LOCALI:
			min_locali = da;
			max_locali = a;
			testo_locali = testoIntervallo(da, a, " locali");
			break;
		case SelezioneDaA.TIPOLOGIA_SUPERFICIE:
			min_superficie = da;
			max_superficie = a;
			testo_superficie = testoIntervallo(da, a, " mq");
			break;
		}
		// Any result that passes the check above redraws the buttons, even with a request code
		// none of the cases match.
		mostraRicerca();
	}

	@Override
	protected void onDestroy() {
		// The database helper is closed before the analytics session is stopped.
		if (dbh != null)
			dbh.close();
		tracker.stopSession();
		super.onDestroy();
	}
}
