/*
 * Shows real-estate listings that match search criteria passed in the launching intent. onCreate
 * turns those criteria into name/value pairs and posts them on a worker thread to a URL held in
 * resources. Back on the UI thread it parses the "annunci" JSON array into string maps in mylist
 * and shows them through LazyAdapter. Two buttons re-sort mylist by price or by area, toggling
 * direction on each click, with the sem flag blocking clicks while loading or sorting. Tapping a
 * row opens its detail screen; the options menu opens other screens, a mail chooser or the dialer.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import altetix.guerzoni.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaAnnunci extends Activity  {

	/**
	 * Written by the worker thread and then read inside the Runnable posted to the UI thread.
	 */
	JSONObject json;
	/**
	 * Each row map holds ida, titolo, link_image, comune, localita, prezzo, mq and locali, all as
	 * strings; the sort buttons reorder this list in place.
	 */
	ArrayList<HashMap<String, String>> mylist;
	ArrayList<NameValuePair> nameValuePairs;
	HashMap<String, String> annuncio;
	LazyAdapter adapter;
	DatabaseHelper dbh;
	ProgressDialog progr_dialog;

	/**
	 * Numeric search bounds; they stay 0 when the intent carries no extras.
	 */
	int locali_da, locali_a;
	int superf_da, superf_a;
	int prezzo_da, prezzo_a;
	int id_tipologia; 
	int id_contratto;
	String id_comune;
	String id_zona;
	
	/**
	 * preferiti comes from the database in the menu handler, while stringa_preferiti comes from
	 * the intent and is sent only when non-null.
	 */
	String preferiti,stringa_preferiti;
	ListView list;

	Intent intent;
	
	/**
	 * sem is 1 while the list is loading or being sorted and 0 when the sort buttons may act.
	 */
	int num_annunci = 0, sem = 0;
	/**
	 * True means the next click sorts ascending: the first price click picks the ascending
	 * comparator and sets pr_desc to false, and the second click picks descending and sets it back
	 * to true.
	 */
	boolean mq_desc = true, pr_desc = true;
	
	Comparator <HashMap<String, String>> cmp ;

	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before the request starts, so sort clicks are ignored until the list has been built.
		sem = 1;
		
		// start tracking session
		
		tracker = GoogleAnalyticsTracker.getInstance();
	
		tracker.startNewSession(getString(R.string.codiceGoogleAnalytics),  this);
	
		tracker.trackPageView("/ANDROID_ListaAnnunci");
	
		// Sends the queued page view right away instead of waiting for a later dispatch.
		tracker.dispatch();

		// inflate the list layout
		
		setContentView(R.layout.mainlist);
		// Used only by the favourites menu entry; closed in onDestroy.
		dbh = new DatabaseHelper(getApplicationContext());


		// Bundle.getInt yields 0 for a missing key and getString yields null, so a launch from the
		// favourites menu, which carries only stringa_preferiti, sends every numeric filter as
		// "0".
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			id_tipologia = extras.getInt("id_tipologia");
			id_contratto = extras.getInt("id_contratto");
			prezzo_da = extras.getInt("prezzo_da");
			locali_da = extras.getInt("locali_da");
			superf_da = extras.getInt("superf_da");
			prezzo_a = extras.getInt("prezzo_a");
			locali_a = extras.getInt("locali_a");
			superf_a = extras.getInt("superf_a"); 

			id_comune = extras.getString("stringa_id_comune");
			id_zona = extras.getString("stringa_id_zona");
			stringa_preferiti = extras.getString("stringa_preferiti");
		}
		else
		{
			// Only a toast is shown; the request below still runs with the default zero and null
			// values.
			Toast.makeText(ListaAnnunci.this,"..oops!",
                    Toast.LENGTH_SHORT).show();
		}
		
		list = (ListView)findViewById(R.id.list);        
		mylist = new ArrayList<HashMap<String, String>>();

		// preparo i dati da passare alla pagina indirizzo
		nameValuePairs = new ArrayList<NameValuePair>();


		//aggiungo i parametri obbligatori
		nameValuePairs.add(new BasicNameValuePair("id_tipologia",Integer.toString(id_tipologia)));
		nameValuePairs.add(new BasicNameValuePair("id_contratto",Integer.toString(id_contratto)));
		nameValuePairs.add(new BasicNameValuePair("prezzo_da",Integer.toString(prezzo_da)));
		nameValuePairs.add(new BasicNameValuePair("locali_da",Integer.toString(locali_da)));
		nameValuePairs.add(new BasicNameValuePair("superf_da",Integer.toString(superf_da)));
		nameValuePairs.add(new BasicNameValuePair("prezzo_a",Integer.toString(prezzo_a)));
		nameValuePairs.add(new BasicNameValuePair("locali_a",Integer.toString(locali_a)));
		nameValuePairs.add(new BasicNameValuePair("superf_a",Integer.toString(superf_a)));
		// id_comune and id_zona may be null here when the intent lacked them.
		nameValuePairs.add(new BasicNameValuePair("id_comune",id_comune));
		nameValuePairs.add(new BasicNameValuePair("id_zona",id_zona));
		// Here "ida" carries the agency id from resources, while in the row maps the same key
		// holds a listing id.
		nameValuePairs.add(new BasicNameValuePair("ida",getResources().getString(R.string.id_agenzia)));
		if(stringa_preferiti!=null)
			nameValuePairs.add(new BasicNameValuePair("stringa_preferiti",stringa_preferiti));

		// The request runs on a worker thread; its answer is shown on the UI thread.
		new Thread() {
			public void run() {
		// A null result is handled below as a connection failure, which closes the screen.
		json = JSONfunctions.getJSONfromURL(getResources().getString(R.string.url_lista_annunci), nameValuePairs); 
		runOnUiThread(new Runnable() {
			public void run() {

		if(json == null)
		{
			Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.",Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			try
			{
				// leggo i risultati e riempio la lista
				JSONArray annunci = json.getJSONArray("annunci");

				// Stored in a field because the count is shown later in the nessun_annuncio view.
				num_annunci = annunci.length();

				for(int i = 0; i < num_annunci; i++)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = annunci.getJSONObject(i);

					// Numeric JSON fields are read with getInt and kept as decimal strings, so
					// PREZZO 150000 becomes "150000", and the comparators receive these strings.
					map.put("ida", Integer.toString(e.getInt("ID_ANNUNCIO_IMMOBILE")));
					map.put("titolo",e.getString("DESCRIZIONE_BREVE"));
					map.put("link_image",e.getString("FOTO"));
					map.put("comune",e.getString("COMUNE"));
					map.put("localita",e.getString("LOCALITA"));
					map.put("prezzo",Integer.toString(e.getInt("PREZZO")));
					map.put("mq",Integer.toString(e.getInt("MQ")));
					map.put("locali",Integer.toString(e.getInt("NR_LOCALI")));

					// Add your data to mylist

					mylist.add(map);	
				}   
			}
			catch(Exception e)
			{
				// The error is logged, a toast is shown and finish() is requested.
				Log.e("log_tag", "Error parsing data "+e.toString() );
				Toast.makeText(getApplicationContext(),"Errore parsing data",Toast.LENGTH_SHORT).show();
				finish();
			}


			// Built after the try block, so the adapter is created whether parsing succeeded or
			// not.
			adapter=new LazyAdapter(ListaAnnunci.this, mylist, 0);        
			list.setAdapter(adapter);

			// finito aggiornamento lista

			// visualizzo in bella voce il numero e testo
			sem = 0;
			TextView tv0 = (TextView) findViewById(R.id.id_testo_trovati);
			TextView tv1 = (TextView) findViewById(R.id.nessun_annuncio);
			TextView tv2 = (TextView) findViewById(R.id.id_testo_immobili);

			// With no rows both labels are cleared, a message is shown and the sort buttons are
			// hidden.
			if(mylist.size() == 0 )
			{
				tv0.setText("");
				tv2.setText("");
				tv1.setText("Nessun annuncio trovato. \nProva a cambiare i parametri di ricerca!");
				
				findViewById(R.id.pulsante_prezzo).setVisibility(View.INVISIBLE);
				findViewById(R.id.pulsante_mq).setVisibility(View.INVISIBLE);


			}
			else
			{
				// mostro il numero di annunci e aggiungo i pulsanti di ordinamento
				tv1.setText(""+num_annunci);

				Button iv_prezzo = (Button)findViewById(R.id.pulsante_prezzo);
        		iv_prezzo.setOnClickListener(new View.OnClickListener() {   
        	           @Override
        	           public void onClick(View view) {
        				   // Clicks while another sort is running are dropped rather than queued.
        				   if(sem == 0) {
                        	     
        					sem = 1;
        				   if(pr_desc) {
        		
        		        		cmp = new ComparablePrezzoAnnunciAsc();
        		        		pr_desc = false;
        		        	} else {
        		        		cmp = new ComparablePrezzoAnnunciDesc();
        		        		pr_desc = true;
        		        	}
                    	   
        				   	// Sorting reorders mylist itself, and a new adapter is set so the rows
        				   	// redraw; the item click handler reads from this adapter, so positions
        				   	// follow the sorted order.
        				   	Collections.sort(mylist, cmp);                    
                        	adapter=new LazyAdapter(ListaAnnunci.this, mylist, 0);        
            				list.setAdapter(adapter);
            				
            				sem = 0;
        				   }
        	           }
        			});
        		
        		 
        		
        		Button iv_mq = (Button)findViewById(R.id.pulsante_mq);
        		iv_mq.setOnClickListener(new View.OnClickListener() {   
        	           @Override
        	           public void onClick(View view) {
        				   if(sem == 0) {
                        	     
        					sem = 1;
        				   if(mq_desc) {
        		
        		        		cmp = new ComparableMqAnnunciAsc();
        		        		mq_desc = false;
        		        	} else {
        		        		cmp = new ComparableMqAnnunciDesc();
        		        		mq_desc = true;
        		        	}
                    	   
        				   	// Same toggle as the price button, using the area comparators and
        				   	// mq_desc.
        				   	Collections.sort(mylist, cmp);                    
                        	adapter=new LazyAdapter(ListaAnnunci.this, mylist, 0);        
            				list.setAdapter(adapter);
            				
            				sem = 0;
        				   }
        	           }
        			});
			}

			// clic dettaglio annuncio

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long i) {

					// The adapter row is the same map stored in mylist, so ida here is the listing
					// id.
					annuncio = (HashMap<String, String>) adapter.getItem(position);
					
					// Indeterminate, non-cancelable dialog shown while the detail screen is
					// launched.
					progr_dialog = ProgressDialog.show(ListaAnnunci.this, "","Caricamento in corso...", true);
					
					// Any exception from starting the activity is swallowed, and the dialog is
					// dismissed either way.
					new Thread() {
                         public void run() {
				            	try
				            	{
					            	Intent intent = new Intent(ListaAnnunci.this, DettaglioAnnuncio.class);
									intent.putExtra("id_annuncio", annuncio.get("ida"));
									startActivity(intent);
				            	}catch(Exception e){}
				            	
				            	progr_dialog.dismiss();
             			   }
					}.start();

				}
			});
        }
			}
		});
			}
		}.start();
	}

	//creo il menù
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Every item shares group 0 and order 0, so they appear in the order they are added.
		menu.add(0, R.id.menu_home, 0, "Home").setIcon(R.drawable.menu_home);
		menu.add(0, R.id.menu_elenco_preferiti, 0, "Preferiti").setIcon(R.drawable.menu_preferiti);
        menu.add(0, R.id.menu_ric, 0, "Cerca immobili").setIcon(R.drawable.menu_cerca);
        menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
        menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
        menu.add(0, R.id.menu_contatti, 0, "Contatti").setIcon(R.drawable.menu_mail);
        menu.add(0, R.id.menu_chiama, 0, "Chiama").setIcon(R.drawable.menu_call);
        menu.add(0, R.id.menu_info,0,"Info").setIcon(R.drawable.menu_info);

		return true;
	}

	//gestisco le opzioni da menù
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays true for each handled id; the default branch returns false so the framework knows
		// the item was not consumed.
		boolean retval = true;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_ric:

			intent = new Intent(getApplicationContext(), Main.class);
			startActivity(intent);

			break;
		case R.id.menu_elenco_preferiti:

			// A null result means there are no favourites and leads to the toast below.
			preferiti = dbh.getPreferiti();            

			if(preferiti != null)
			{
				
				progr_dialog = ProgressDialog.show(ListaAnnunci.this, "", "Caricamento in corso...", true);
			
				new Thread() {
					public void run() {

						// Relaunches this same activity with only stringa_preferiti, so the server
						// filters by favourites and all other filters go as zero or null.
						intent = new Intent(getApplicationContext(), ListaAnnunci.class);
						intent = intent.putExtra("stringa_preferiti",preferiti);
						startActivity(intent);
						progr_dialog.dismiss();
					}
				}.start();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Nessun annuncio presenti fra i preferiti!!",Toast.LENGTH_SHORT).show();
			}


			break;          
		case R.id.menu_ric_com:

			progr_dialog = ProgressDialog.show(ListaAnnunci.this, "","Caricamento in corso...", true);
			new Thread() {
				public void run() {
					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
					// The "scelta" extra tells the grouped list whether to group by municipality
					// or by property type.
					intent.putExtra("scelta", Home.SCELTA_COMUNE);
					startActivity(intent);
					progr_dialog.dismiss();
				}
			}.start();

			break;
		case R.id.menu_ric_tip:

			progr_dialog = ProgressDialog.show(ListaAnnunci.this, "","Caricamento in corso...", true);
			
			new Thread() {
				public void run() {
					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
					intent.putExtra("scelta", Home.SCELTA_TIPOLOGIA);
					startActivity(intent);
					progr_dialog.dismiss();

				}
			}.start();

			break;
		case R.id.menu_info:

			intent = new Intent(getApplicationContext(), Info.class);
			startActivity(intent);

			break;  	

		case R.id.menu_home:

			intent = new Intent(getApplicationContext(), Home.class);
			startActivity(intent);

			break;  
		case R.id.menu_contatti:
			// Recipient, subject and body all come from string resources; the chooser lets the
			// user pick a mail app, and if none can handle it the toast below is shown.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(
					android.content.Intent.EXTRA_EMAIL,
					new String[] {getString (R.string.mail_contatti_destinatario)});
			intent
			.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString (R.string.mail_contatti_oggetto));
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString (R.string.mail_contatti_corpo));

			try {
				startActivity(Intent.createChooser(intent, "Mail richiesta informazioni."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(),
						"Non ci sono gestori di email installati!",Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.menu_chiama:

			// ACTION_DIAL only opens the dialer with the agency number filled in; it does not
			// place the call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + getString (R.string.telefono_agenzia)));
			startActivity(intent);
			break;


		default:
			retval = false;
		}
		return retval;
	}

	@Override
	protected void onDestroy() { 
		//stop session
		tracker.stopSession();
		// dbh is set early in onCreate, but the null check keeps close() from running on a helper
		// that was never created.
		if(dbh!=null)
			dbh.close();
		// The tracker session and database are released before the superclass finishes teardown.
		super.onDestroy(); 
	}


}
