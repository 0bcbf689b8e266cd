/*
 * Fetches from a server how many listings fall in each property type or each municipality, shows
 * those groups in a list, and opens the listing screen for the tapped group. onCreate reads the
 * grouping mode from the "scelta" extra and sends the request on a worker thread. It then parses
 * the "contatore_annunci" array on the UI thread into maps with keys "id", "nome" and "contatore",
 * which ContatoreAdapter displays. Row taps and several menu entries start other screens from
 * short worker threads while a progress dialog is shown. The DatabaseHelper opened in onCreate
 * supplies favourites and is closed in onDestroy, together with the analytics session.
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.guerzoni.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaAnnunciRaggruppataPerCategoria extends Activity {
	
	//Elementi che occorrono per la definizione della lista
	ListView list;
	/**
	 * Written by the worker thread in onCreate and read in the UI-thread runnable that thread
	 * posts; it stays null when scelta matches neither grouping mode.
	 */
	JSONObject json;
	/**
	 * One map per group, filled on the UI thread before the adapter is built from it.
	 */
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * Row last tapped; the worker thread started by the click reads its "id" to build the
	 * ListaAnnunci intent.
	 */
	HashMap<String, String> riga;
	ProgressDialog progr_dialog;
	Intent intent;
	String preferiti;
	/**
	 * Number of groups in the parsed array, not the number of listings; each group's own count is
	 * kept in its "contatore" entry.
	 */
	int num_annunci=0;
	ContatoreAdapter adapter;
	DatabaseHelper dbh;
	/**
	 * Grouping mode, compared with Home.SCELTA_TIPOLOGIA and Home.SCELTA_COMUNE; it keeps its
	 * default 0 when the intent has no extras.
	 */
	int scelta;
	GoogleAnalyticsTracker tracker;
	
	int id_tipologia;
	int id_contratto;
	int locali_da;
	int locali_a;
	String id_comune,id_zona;
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
 
  	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contatorelist);
        
        //GOOGLE ANALYTICS
        tracker = GoogleAnalyticsTracker.getInstance();
		// The session started here is ended by stopSession in onDestroy.
		tracker.startNewSession(this.getString(R.string.codiceGoogleAnalytics), this);
		tracker.trackPageView("/ANDROID_ListaAnnunciRaggruppataPerCategorie");
		tracker.dispatch();

        //Apro il DB
        dbh = new DatabaseHelper(getApplicationContext());
        
        //Intent
        Bundle extras = getIntent().getExtras();
        // Without extras a toast is shown but setup goes on, so no request URL is chosen unless
        // one of the Home constants equals 0.
        if (extras != null)
        {
            scelta = extras.getInt("scelta");
        }
        else
        	Toast.makeText(this, "..oops!",Toast.LENGTH_SHORT).show();
          
        list=(ListView)findViewById(R.id.list);
        mylist = new ArrayList<HashMap<String,String>>();
       
        //Prendo le info dal server (array json) -> uso funzioni centralizzate di recupero dati json
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The agency id, sent as "ida", is the only request parameter, and it is the same in both
        // modes.
        nameValuePairs.add(new BasicNameValuePair("ida",getResources().getString(R.string.id_agenzia)));
        // The request runs on a worker thread; its answer is shown on the UI thread.
        new Thread() {
        	public void run() {
        // At most one of these two checks matches, so the mode only decides which URL is called.
        if (scelta == Home.SCELTA_TIPOLOGIA) json = JSONfunctions.getJSONfromURL(getResources().getString(R.string.url_lista_annunci_per_tipologie),nameValuePairs);
        if (scelta == Home.SCELTA_COMUNE) json = JSONfunctions.getJSONfromURL(getResources().getString(R.string.url_lista_annunci_per_comune),nameValuePairs);
        // The list, adapter and click listener are built here because views may only be touched on
        // the UI thread, and only once the response is known.
        runOnUiThread(new Runnable() {
        	public void run() {
        switch (scelta) {
		case Home.SCELTA_TIPOLOGIA:
			// A null result means the request failed. finish() does not end this block, so the
			// adapter is still set up below with an empty list.
			if(json==null) {
				Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				try{
						// Example: an array of three objects gives num_annunci 3 and three maps,
						// with an "ID" of 5 stored as "5". A missing key or wrong type throws into
						// the catch, and maps added before that point stay in mylist.
						JSONArray contatore_annunci = json.getJSONArray("contatore_annunci");
						num_annunci = contatore_annunci.length();
						for(int i = 0;i < num_annunci;i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject e = contatore_annunci.getJSONObject(i);
	
								// The id is kept as a decimal string so the click handler can
								// either parse it back to an int or pass it on as text.
								map.put("id",  Integer.toString(e.getInt("ID")));
								map.put("nome", e.getString("NOME"));
								map.put("contatore", e.getString("CONTATORE"));
								mylist.add(map);
		 				}
					} 
					catch(Exception e){
						Log.e("log_tag", "Error parsing data "+e.toString());
						Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
						finish();
					}
			}
			break;
		case Home.SCELTA_COMUNE:
			if(json==null) {
				Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				try{
						// Same parsing as the type branch; only the URL chosen above differs.
						JSONArray contatore_annunci = json.getJSONArray("contatore_annunci");
						num_annunci = contatore_annunci.length();
						for(int i = 0;i < num_annunci;i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject e = contatore_annunci.getJSONObject(i);
	
								map.put("id",  Integer.toString(e.getInt("ID")));
								map.put("nome", e.getString("NOME"));
								map.put("contatore", e.getString("CONTATORE"));
								mylist.add(map);
		 				}
					} 
					catch(Exception e){
						Log.e("log_tag", "Error parsing data "+e.toString());
						Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
						finish();
					}
			}
			break;
		}
        
      //Grazie all'adapter abbiamo la lista (dove passo anche il riferimento all'activity)
        adapter=new ContatoreAdapter(ListaAnnunciRaggruppataPerCategoria.this, mylist);
        list.setAdapter(adapter);
        
        //Listener di una singola riga
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long i) 
			{
				//Recupero l'hashmap della riga cliccata
				riga = (HashMap<String, String>) adapter.getItem(position);	
				// Shown on the UI thread and dismissed by the worker thread once startActivity has
				// been called.
				progr_dialog = ProgressDialog.show(ListaAnnunciRaggruppataPerCategoria.this, "","Caricamento in corso...", true);
				//****THREAD*****
	        	new Thread(){
					public void run(){
						//Richiamo la lista degli annunci
						Intent intent = new Intent(ListaAnnunciRaggruppataPerCategoria.this,ListaAnnunci.class);
						// Type mode sends the id as an int under "id_tipologia" ("5" becomes 5),
						// while municipality mode sends the same string unchanged under
						// "stringa_id_comune".
						switch (scelta) {
						case Home.SCELTA_TIPOLOGIA:
							intent.putExtra("id_tipologia", Integer.parseInt(riga.get("id")));
							break;

						case Home.SCELTA_COMUNE:
							intent.putExtra("stringa_id_comune", riga.get("id"));
							break;
						}
						startActivity(intent);
						progr_dialog.dismiss();
			        }
	    		}.start();
			}
        });
        	}
        });
        	}
        }.start();
    }
 
    /**
     * Adds the entries common to every mode, then mode-specific ones, then the contact entries;
     * returning true lets Android show the menu.
     */
    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
      
    	//Comuni a tutte le chiamate al menu	
    	menu.add(0, R.id.menu_home  , 0, "Home").setIcon(R.drawable.menu_home);
    	menu.add(0, R.id.menu_elenco_preferiti, 0, "Preferiti").setIcon(R.drawable.menu_preferiti);
		menu.add(0, R.id.menu_ric, 0, "Cerca immobili").setIcon(R.drawable.menu_cerca);
		menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
		menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
		//Condizionate dalla scelta iniziale  di immobili per tipologia... 
		switch (scelta) {
			case Home.SCELTA_TIPOLOGIA:
				menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
				break;
			case Home.SCELTA_COMUNE:
				menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
				break;
			case R.id.menu_ric_com:
				progr_dialog = ProgressDialog.show(this, "","Caricamento in corso...", true);
				//****THREAD*****
				new Thread(){
					public void run(){
						//Riapro questa activity raggruppando gli immobili per comune
				    	intent = new Intent(getApplicationContext(),ListaAnnunciRaggruppataPerCategoria.class);
				    	intent.putExtra("scelta", Home.SCELTA_COMUNE);
				    	startActivity(intent);
				    	progr_dialog.dismiss();
					}
				}.start();
			    return true;
    		case R.id.menu_ric_tip:
    			progr_dialog = ProgressDialog.show(this, "","Caricamento in corso...", true);
    			//****THREAD*****
				new Thread(){
					public void run(){
						//Riapro questa activity raggruppando gli immobili per tipologia
				    	intent = new Intent(getApplicationContext(),ListaAnnunciRaggruppataPerCategoria.class);
				    	intent.putExtra("scelta", Home.SCELTA_TIPOLOGIA);
				    	startActivity(intent);
				    	progr_dialog.dismiss();
					}
				}.start();
			    return true;
		}
    	// Added last, so they appear after the search entries.
    	menu.add(0, R.id.menu_contatti, 0, "Contatti").setIcon(R.drawable.menu_mail);
    	menu.add(0, R.id.menu_chiama, 0, "Chiama").setIcon(R.drawable.menu_call);
      	menu.add(0, R.id.menu_info, 0, "Info").setIcon(R.drawable.menu_info);
      	
      	return true;
    }
	
    @Override
	 public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Tells Android whether the item was handled; the default case returns false so the
    	// framework can handle it instead.
    	boolean rv = true; //false se la voce di menu non viene gestita
    	
        switch (item.getItemId())
        {
			case R.id.menu_ric:	
		    	intent = new Intent(getApplicationContext(),Main.class); 
		    	startActivity(intent);
		       break;
		    
			case R.id.menu_elenco_preferiti:
			// A null result shows a toast instead of opening the list; otherwise the string is
			// passed on unchanged as "stringa_preferiti".
			preferiti = dbh.getPreferiti();
			if(preferiti!= null)
			{
				progr_dialog = ProgressDialog.show(ListaAnnunciRaggruppataPerCategoria.this, "","Caricamento in corso...", true);
				//****THREAD*****
	        	new Thread(){
					public void run(){
		    			intent = new Intent(getApplicationContext(),ListaAnnunci.class);
		    			// putExtra returns the same Intent, so the reassignment leaves intent
		    			// pointing to the same object.
		    			intent = intent.putExtra("stringa_preferiti", preferiti);
						startActivity(intent);
						progr_dialog.dismiss();
			        }
	    		}.start();
			}
			else
				Toast.makeText(getApplicationContext(),"Nessun annuncio presenti fra i preferiti!!", Toast.LENGTH_SHORT).show();
			 break;
			
			// Starts this activity again with scelta set to Home.SCELTA_COMUNE, so its onCreate
			// fetches the counts per municipality.
			case R.id.menu_ric_com:
				progr_dialog = ProgressDialog.show(this, "","Caricamento in corso...", true);
				//****THREAD*****
				new Thread(){
					public void run(){
						//Riapro questa activity raggruppando gli immobili per comune
				    	intent = new Intent(getApplicationContext(),ListaAnnunciRaggruppataPerCategoria.class);
				    	intent.putExtra("scelta", Home.SCELTA_COMUNE);
				    	startActivity(intent);
				    	progr_dialog.dismiss();
					}
				}.start();
			    break;

    		// Same as the entry above, but with scelta set to Home.SCELTA_TIPOLOGIA, so the new
    		// screen groups listings by type.
    		case R.id.menu_ric_tip:
    			progr_dialog = ProgressDialog.show(this, "","Caricamento in corso...", true);
    			//****THREAD*****
				new Thread(){
					public void run(){
						//Riapro questa activity raggruppando gli immobili per tipologia
				    	intent = new Intent(getApplicationContext(),ListaAnnunciRaggruppataPerCategoria.class);
				    	intent.putExtra("scelta", Home.SCELTA_TIPOLOGIA);
				    	startActivity(intent);
				    	progr_dialog.dismiss();
					}
				}.start();
			    break;
				
		    case R.id.menu_info:
		    	intent = new Intent(getApplicationContext(),Info.class);
		    	startActivity(intent);
		    	break;
		    	
		    case R.id.menu_home:
		    	intent = new Intent(getApplicationContext(),Home.class);
		    	startActivity(intent);    	
		    	break;
				
			case R.id.menu_contatti:	
				// The chooser lets the user pick a mail app; when no app can take the intent,
				// ActivityNotFoundException is caught and a toast is shown.
				intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("plain/text");
			    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.mail_contatti_destinatario) });
			    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_contatti_oggetto));
			    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_contatti_corpo));
			    try {
			            startActivity(Intent.createChooser(intent, "Mail richiesta informazioni."));
				    }
			    catch (ActivityNotFoundException ex) {
			    		Toast.makeText(getApplicationContext(),"Non ci sono gestori di email installati!", Toast.LENGTH_SHORT).show();
			    }
			    break;
			
			case R.id.menu_chiama: 
				// ACTION_DIAL only opens the dialer with the agency number filled in; the user
				// still has to place the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+getString(R.string.telefono_agenzia))); 
				startActivity(intent);
				break;
				
				default:
					rv = false;   
        }
        return rv;
    }

    
    @Override
    protected void onDestroy() {
    	// Releases the helper opened in onCreate and ends the analytics session begun there,
    	// before the superclass teardown runs.
    	if (dbh!=null) { dbh.close(); }
    	tracker.stopSession();
    	super.onDestroy();
    }
}
