/*
 * Shows one property listing whose id arrives as the "id_annuncio" extra. Photo urls and listing
 * details come from two JSON requests made on a worker thread. The results are then applied on the
 * UI thread: a Gallery fed by ImageAdapter, a set of text views, and buttons for maps, dialing and
 * email. Gallery images go through getBitmap, which reads the FileCache file for a url, downloads
 * into that same file on a miss, and decodes a downscaled bitmap. The options menu navigates to
 * other screens and toggles the listing's favorite state through DatabaseHelper, while onDestroy
 * ends the analytics session and closes the database helper.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import altetix.guerzoni.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioAnnuncio extends Activity{	
	
	LazyAdapter adapter;
	/**
	 * Shared by the menu handlers and reassigned on each selection, including from the worker
	 * threads the menu starts.
	 */
	Intent intent;
	/**
	 * Holds the result of dbh.getPreferiti(), where null means no favorites; it is passed to
	 * ListaAnnunci as the "stringa_preferiti" extra.
	 */
	String stringaPreferiti;
	DatabaseHelper dbh;
	/**
	 * Listing id taken from the extras; it is sent as the "ida" request parameter and parsed with
	 * Integer.parseInt when a favorite is added.
	 */
	String ida;
	ImageView imageView;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * A value of 0 means no coordinate was received; otherwise it is the server value divided by
	 * 1,000,000.
	 */
	double latitud = 0;
	double longitud = 0;
	/**
	 * Used as the text query for the listing map when either coordinate is 0.
	 */
	String comune;
	String indirizzo;
	/**
	 * Starts as "" so the email subject still ends in " rif:" when the server sends no reference.
	 */
	String riferimento = "";
	
	Gallery ga;
		
	/**
	 * Photo urls in gallery order, with spaces already replaced by %20; ImageAdapter reads it by
	 * position.
	 */
	Vector<String> pics = new Vector<String>();
	FileCache fileCache;
	ProgressDialog progr_dialog;

	String descrizione;
	
	
	
	
	/**
	 * Decodes in two passes, first reading only the dimensions and then decoding with a
	 * power-of-two sample size, so large photos are never loaded at full size. Example with size
	 * 200 and a 1600x1200 file: 800x600 gives scale 2, 400x300 gives scale 4, then 200x150 fails
	 * because 150 < 200, so the decoded bitmap is about 400x300. Returns null on IOException,
	 * which getBitmap treats as a cache miss.
	 */
	private Bitmap decodeFile(File f, int size){
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
			// allocated and no bitmap is returned.
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(f)) { BitmapFactory.decodeStream(in, null, o); }
					
			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE=size;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			// Halves until either side would drop below the requested size, so the decoded image
			// stays at least that large on both sides when the source allows it.
			while(true){
				if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
					break;
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}
					
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			// A fresh stream is opened because the first pass has already consumed the previous
			// one.
			try (FileInputStream in = new FileInputStream(f)) { b = BitmapFactory.decodeStream(in, null, o2); }
		} catch (IOException e) {}
				return b;
			}
	
	/**
	 * Cache first, network second: the url maps to a file in FileCache, and a successful decode of
	 * that file skips the download. On a miss the response body is written into the same file and
	 * decoded from there, so the next call for that url is served from disk. Any exception is
	 * printed and yields null, which leaves the ImageView empty.
	 */
	private Bitmap getBitmap(String url, int size) {
        File f=fileCache.getFile(url);
        
        //from SD cache
        Bitmap b = decodeFile(f,size);
        if(b!=null)
            return b;
        
        //from web
        try {
            Bitmap bitmap=null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            // Both connect and read are limited to 30 seconds, so a stalled server cannot block
            // the loading thread forever.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            try {
                Utils.CopyStream(is, os);
            } finally {
                os.close();
                is.close();
                conn.disconnect();
            }
            bitmap = decodeFile(f,size);
            return bitmap;
        } catch (Exception ex){
           ex.printStackTrace();
           return null;
        }
    }
	
    /**
     * The order matters. The analytics session starts first, the id is read next, the layout is
     * set only if an id is present, and fileCache is created before any gallery adapter can call
     * getBitmap. The network work runs on a separate thread and its results are applied later
     * through runOnUiThread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		
		//Google analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession( getString(R.string.codiceGoogleAnalytics) , this);
		tracker.trackPageView("/ANDROID_DettaglioAnnuncio");     			 
		// dispatch sends the queued page view right away instead of waiting for a later batch.
		tracker.dispatch();
		
		
		// Created before the extras check so that the menu handlers and onDestroy always find an
		// instance.
		dbh = new DatabaseHelper(getApplicationContext());
		
		//controllo se sono venuto dalla schermata ListaAnnunci
		Bundle extras = getIntent().getExtras();
		if (extras != null)  ida = extras.getString("id_annuncio");
		else {
			// Without extras the screen cannot know which listing to show, so it goes back to the
			// list and returns before any layout or request is set up.
			Intent intent = new Intent(this , ListaAnnunci.class);
			startActivity(intent);
			finish();
			return;
		}


		//setto la prima vista - galleria
		setContentView(R.layout.galleria);
		
		fileCache = new FileCache(this);
		
	
		
		//preparo l'url per la chiamata JSON		
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The same single-parameter list is shared by both requests.
		nameValuePairs.add(new BasicNameValuePair("ida",ida));
		// Both requests run on a worker thread; their answers are shown on the UI thread.
		new Thread() {
			public void run() {
		// The two requests run one after the other on this thread; a null result is treated as a
		// connection failure below.
		final JSONObject json = JSONfunctions.getJSONfromURL(getResources().getString(R.string.url_foto_scheda_dettaglio),nameValuePairs);
		final JSONObject json_info = JSONfunctions.getJSONfromURL(getResources().getString(R.string.url_info_scheda_dettaglio),nameValuePairs);
		runOnUiThread(new Runnable() {
			public void run() {
		// finish() does not end this block, so the info answer below is still read after this toast.
		if(json==null){
			Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete." , Toast.LENGTH_SHORT).show();
            finish();
		}
		else{
			try{	
				// Entries with an empty FOTO value are skipped, so gallery positions count only
				// entries that have a url.
				JSONArray foto_annunci = json.getJSONArray("foto_annunci");
				for(int i = 0; i < foto_annunci.length(); i++){
					JSONObject e = foto_annunci.getJSONObject(i);                    
					if (e.getString("FOTO") != null && e.getString("FOTO").length() != 0) {
						pics.add(e.getString("FOTO").replace(" ", "%20"));   //Metto l'url matchato con %20 invece che con uno spazio
					}
				}
			}catch(JSONException e){        
	            Log.e("log_tag", "Error parsing data "+e.toString());
	            Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
	            finish();
	        }
			// The adapter is attached only when at least one url was collected; with none, the
			// gallery keeps no adapter.
			if (pics.size()>0) {
				ga = (Gallery) findViewById(R.id.Gallery01);
				ga.setAdapter(new ImageAdapter(DettaglioAnnuncio.this));
				// Item clicks are accepted but do nothing.
				ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					}
				});
			}
		}
		
		if(json_info==null){
			Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete." , Toast.LENGTH_SHORT).show();
            finish();
		}
		else{
			try{	
				// Each field is set only when its value is non-empty. A key missing from an entry
				// makes getString throw JSONException, which jumps to the catch below and leaves
				// every later field of that entry unset.
				JSONArray info_annunci = json_info.getJSONArray("info_annunci");
				for(int i = 0; i < info_annunci.length(); i++){
					JSONObject e = info_annunci.getJSONObject(i); 
					
					if (e.getString("PREZZO") != null && e.getString("PREZZO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_prezzo);
						// "0" stands for an unknown price and is shown as "n.d."; any other value
						// gets a euro suffix.
						if (e.getString("PREZZO").equals("0")) t.setText("n.d."); else t.setText(e.getString("PREZZO") + " €");
					}
					
					if (e.getString("DESCRIZIONE_BREVE") != null && e.getString("DESCRIZIONE_BREVE").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_titolo);
						//Trasformo i codici html in testo
						t.setText(Html.fromHtml(e.getString("DESCRIZIONE_BREVE")));
					}
					
					// The raw HTML is also kept in descrizione before being rendered.
					if (e.getString("DESCRIZIONE") != null && e.getString("DESCRIZIONE").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_descrizione);
						descrizione = e.getString("DESCRIZIONE");
						t.setText(Html.fromHtml(descrizione));
					}
					
					if (e.getString("MQ") != null && e.getString("MQ").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_dimensioni);
						// Same rule as the price: "0" becomes "n.d.", otherwise " mq" is appended.
						if (e.getString("MQ").equals("0")) t.setText("n.d."); else t.setText(e.getString("MQ") + " mq");
					}
					
					if (e.getString("LOCALITA") != null && e.getString("LOCALITA").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_indirizzo);
						t.setText(Html.fromHtml(e.getString("LOCALITA")));
						indirizzo = e.getString("LOCALITA");
					}
					
					if (e.getString("RIFERIMENTO") != null && e.getString("RIFERIMENTO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_riferimento);
						t.setText(Html.fromHtml(e.getString("RIFERIMENTO")));
						riferimento = e.getString("RIFERIMENTO");
					}
					
					if (e.getString("NR_SERVIZI") != null && e.getString("NR_SERVIZI").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_bagni);
						t.setText(Html.fromHtml(e.getString("NR_SERVIZI")));
					}
					
					if (e.getString("NR_CAMERE") != null && e.getString("NR_CAMERE").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_camere);
						t.setText(Html.fromHtml(e.getString("NR_CAMERE")));
					}
					
					if (e.getString("ASCENSORE") != null && e.getString("ASCENSORE").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_ascensore);
						t.setText(Html.fromHtml(e.getString("ASCENSORE")));
					}
					
					if (e.getString("BALCONE") != null && e.getString("BALCONE").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_balcone);
						t.setText(Html.fromHtml(e.getString("BALCONE")));
					}
					
					if (e.getString("TERRAZZO") != null && e.getString("TERRAZZO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_terrazzo);
						t.setText(Html.fromHtml(e.getString("TERRAZZO")));
					}
					
					if (e.getString("CUCINA") != null && e.getString("CUCINA").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_cucina);
						t.setText(Html.fromHtml(e.getString("CUCINA")));
					}
					
					if (e.getString("PIANO") != null && e.getString("PIANO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_piano);
						t.setText(Html.fromHtml(e.getString("PIANO")));
					}
					
					if (e.getString("GIARDINO") != null && e.getString("GIARDINO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_giardino);
						t.setText(Html.fromHtml(e.getString("GIARDINO")));
					}
					
					if (e.getString("RISCALDAMENTO") != null && e.getString("RISCALDAMENTO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_riscaldamento);
						t.setText(Html.fromHtml(e.getString("RISCALDAMENTO")));
					}
					
					if (e.getString("BOX_AUTO") != null && e.getString("BOX_AUTO").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_box_auto);
						t.setText(Html.fromHtml(e.getString("BOX_AUTO")));
					}
					
					// Coordinates arrive as integers in millionths of a degree. For example,
					// 45123456 becomes 45.123456. A zero value leaves the field at 0, so the map
					// button falls back to the address.
					if (e.getInt("COORD_LONG") != 0) {
						longitud = e.getDouble("COORD_LONG");
						longitud /= 1000000;
					}
					
					if (e.getInt("COORD_LAT") != 0) {
						latitud = e.getDouble("COORD_LAT");
						latitud /= 1000000;
					}
					
					// Unlike the other fields this is stored even when empty, and it is only used
					// in the map query.
					if (e.getString("NOME_COMUNE") != null) {
						comune = e.getString("NOME_COMUNE");
					}
													
					// The unit is per cubic metre unless CATEGORIA is "R" or "V", which switch it
					// to per square metre. getInt truncates the value, so 85.7 with CATEGORIA "R"
					// is shown as "85 Kwh/mq annuo". A value of 0 is shown as "n.d.".
					if (e.getDouble("IPE") != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_ipe);
						String unita_di_misura_ipe = "Kwh/mc annuo";
						if (e.getString("CATEGORIA").equals("R") || e.getString("CATEGORIA").equals("V")) unita_di_misura_ipe = "Kwh/mq annuo";
						t.setText(e.getInt("IPE") + " " + unita_di_misura_ipe);
					}
					else {
						TextView t = (TextView)findViewById(R.id.scheda_ipe);
						t.setText("n.d.");
					}
					
					// An empty energy class is shown as "n.d.".
					if (e.getString("CLASSE_ENERGETICA").length() != 0) {
						TextView t = (TextView)findViewById(R.id.scheda_classe_energetica);
						t.setText(Html.fromHtml(e.getString("CLASSE_ENERGETICA")));
					}
					else {
						TextView t = (TextView)findViewById(R.id.scheda_classe_energetica);
						t.setText("n.d.");
					}
					
					//Dati agenzia
					//Link mail
					
					TextView feedback = (TextView) findViewById(R.id.home_mail_to);
					feedback.setText("email: "+Html.fromHtml(getString(R.string.mail_contatti_destinatario)));
					// LinkMovementMethod makes links inside this text clickable.
					feedback.setMovementMethod(LinkMovementMethod.getInstance());
					
					//Logo agenzia
					Bitmap bmp = BitmapFactory.decodeResource(getResources() , R.drawable.logo);
					ImageView iv = (ImageView) findViewById(R.id.ag_logo); 
					iv.setImageBitmap(bmp);
					
					//Indirizzo
					TextView w1 = (TextView)findViewById(R.id.ag_indirizzo);
					w1.setText(getString(R.string.indirizzo_agenzia));
					
					//Nome
					TextView w2 = (TextView)findViewById(R.id.ag_nome);
					w2.setText(getString(R.string.nome_agenzia));
					
					//Telefono agenzia
					TextView w3 = (TextView)findViewById(R.id.ag_telefono);
					w3.setText("tel: "+getString(R.string.telefono_agenzia));
					
					
					// apre la mappa sulla posizione dell'annuncio
					Button btGeo = (Button)findViewById(R.id.button_geo_annuncio);
					// Opens the listing on a map. Coordinates are used only when both are nonzero,
					// otherwise a text query of address and town is used. Example: latitud 45.1
					// and longitud 9.2 give "geo:0,0?q=45.1,9.2". A missing map app shows a toast
					// instead of crashing.
					btGeo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try{
								String uri;
								if (latitud != 0 && longitud != 0)
									uri = "geo:0,0?q=" + latitud +","+ longitud;
								else
									uri = "geo:0,0?q=" + indirizzo + " " + comune;
						
							    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
							}catch(ActivityNotFoundException e  ){
								Toast.makeText(DettaglioAnnuncio.this, "Mappa non disponibile!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// chiama l'agenzia
					Button btCall = (Button)findViewById(R.id.button_call);
					btCall.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try{				
								// Opens the dialer with the agency number pre-filled, using
								// request code 1; the call is not placed automatically.
								startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+getString(R.string.telefono_agenzia))), 1);
							}catch(ActivityNotFoundException e  ){
								Toast.makeText(DettaglioAnnuncio.this, "Numero non rilasciato!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// apre la mappa sulla posizione dell'agenzia
					Button btMap = (Button)findViewById(R.id.button_map);
					// Opens a map on the agency. Its resource coordinates are used when both of
					// the listing's coordinates are nonzero, otherwise its address string is used.
					btMap.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try{
								String uri;
								if (latitud != 0 && longitud != 0)
									uri = "geo:0,0?q=" + getString(R.string.latitudine_agenzia) +","+ getString(R.string.longitudine_agenzia);
								else
									uri = "geo:0,0?q="+getString(R.string.indirizzo_agenzia);
							
								startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
							}	catch(ActivityNotFoundException e  ){
								Toast.makeText(DettaglioAnnuncio.this, "Mappa non disponibile!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// cliccando sul bottone richiedi info
					Button btn_send = (Button)findViewById(R.id.button_sendMail);
					// Builds an email to the agency whose subject carries the listing reference.
					// Content is read from the fields when the button is clicked, so it reflects
					// the latest parsed values.
					btn_send.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_contatti_destinatario)});
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_contatti_oggetto)+" rif:"+riferimento);
							
							try{
							    
							    startActivity(Intent.createChooser(emailIntent, "Invio mail..."));
							}
							catch(android.content.ActivityNotFoundException ex)
							{
							    Toast.makeText(DettaglioAnnuncio.this, 
							    	    "Non ci sono gestori di email installati!", Toast.LENGTH_SHORT).show();
							}
						}
					});		
				
				}
			}catch(JSONException e){        
	            Log.e("log_tag", "Error parsing data "+e.toString());
	            Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
	            finish();
	        }
		}
			}
		});
			}
		}.start();
    }
	
    /**
     * The favorite item's label and icon are chosen by querying dbh for the current id each time
     * this method runs. All items share group 0 and order 0, so they are listed in insertion
     * order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){       	    	
    	menu.add(0, R.id.menu_home, 0, "Home").setIcon(R.drawable.menu_home);
    	menu.add(0, R.id.menu_ric, 0, "Cerca immobili").setIcon(R.drawable.menu_cerca);
    	if ( !dbh.isPreferito( ida ) ) menu.add(0, R.id.menu_preferiti, 0, "Aggiungi ai preferiti").setIcon(R.drawable.menu_preferiti_add);
    	else menu.add(0, R.id.menu_preferiti, 0, "Rimuovi dai preferiti").setIcon(R.drawable.menu_preferiti_remove);
    	menu.add(0, R.id.menu_elenco_preferiti, 0, "Preferiti").setIcon(R.drawable.menu_preferiti);
    	menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
    	menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
    	menu.add(0, R.id.menu_contatti, 0, "Contatti").setIcon(R.drawable.menu_mail);
    	menu.add(0, R.id.menu_chiama, 0, "Chiama").setIcon(R.drawable.menu_call);
    	menu.add(0, R.id.menu_info, 0, "Info").setIcon(R.drawable.menu_info);
    	return true;
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection; unknown ids return false so the
        // framework can continue its own handling.
        switch (item.getItemId()) {
        case R.id.menu_ric:
             	intent = new Intent(getApplicationContext(), Main.class);
            	startActivity(intent); 
                return true;         
        case R.id.menu_elenco_preferiti:            	
             	// A null result skips the list screen and shows a toast instead.
             	stringaPreferiti = dbh.getPreferiti();
             	if (stringaPreferiti != null) {  
             		progr_dialog = ProgressDialog.show(this, "", "Caricamento in corso...", true);
        		
             		// The list activity is started from a worker thread while an indeterminate
             		// progress dialog is shown, and the dialog is dismissed right after
             		// startActivity returns.
             		new Thread() {	       
             		          
             			@Override
             			public void run() {
             				intent = new Intent(getApplicationContext(), ListaAnnunci.class );
                 			intent = intent.putExtra("stringa_preferiti", stringaPreferiti);
                 			startActivity(intent);	
                 			progr_dialog.dismiss();
             			}
             		}.start();
             	} else { 
             		Toast.makeText(getApplicationContext(), "Nessun annuncio presenti fra i preferiti!!", Toast.LENGTH_SHORT).show();
             	}
                return true;
        case R.id.menu_ric_com:
        		progr_dialog = ProgressDialog.show(this, "", "Caricamento in corso...", true);
        		
        		new Thread() {	       
        		          
        			@Override
        			public void run() {
        				intent = new Intent(getApplicationContext() , ListaAnnunciRaggruppataPerCategoria.class);
            			// The "scelta" extra tells the grouped list to group by town; the next
            			// case passes the tipology constant instead.
            			intent.putExtra("scelta" , Home.SCELTA_COMUNE);
            			startActivity(intent);
                 			progr_dialog.dismiss();
        			}
        		}.start();
                return true;
        case R.id.menu_ric_tip:        	        	
        		progr_dialog = ProgressDialog.show(this, "", "Caricamento in corso...", true);
        		
        		new Thread() {	       
        		          
        			@Override
        			public void run() {
        				intent = new Intent(getApplicationContext() , ListaAnnunciRaggruppataPerCategoria.class);
        				intent.putExtra("scelta" , Home.SCELTA_TIPOLOGIA);
            			startActivity(intent);            			            			
                 		progr_dialog.dismiss();
        			}
        		}.start();
                return true;                               
        case R.id.menu_info:
        	intent = new Intent(getApplicationContext(), Info.class);
           	startActivity(intent); 
               return true;    
        case R.id.menu_home:
         	intent = new Intent(getApplicationContext(), Home.class);
        	startActivity(intent); 
            return true; 
        case R.id.menu_contatti:
        	// The same email as the detail button, with the chooser titled differently.
        	intent = new Intent(android.content.Intent.ACTION_SEND);
        	intent.setType("plain/text");
			String[] recipients = new String[]{getString(R.string.mail_contatti_destinatario)};							
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_contatti_oggetto) + " rif:" + riferimento);
			try{
				startActivity(Intent.createChooser(intent, "Mail richiesta informazioni."));
			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), "Non ci sono gestori di email installati!", Toast.LENGTH_SHORT).show();
	        }
           	return true;  
        case R.id.menu_chiama:
        	intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+getString(R.string.telefono_agenzia)));
        	startActivity(intent);
        	return true;
        case R.id.menu_preferiti:
        	// Toggles the favorite based on the current database state. Inserting passes the id as
        	// an int and removing passes it as a string. A non-numeric ida makes parseInt throw
        	// NumberFormatException.
        	if ( !dbh.isPreferito( ida ) ) {
        		dbh.inserisciPreferiti(dbh.getDb(), Integer.parseInt(ida) );
        		Toast.makeText(getApplicationContext(), "Annuncio inserito nei preferiti!!", Toast.LENGTH_SHORT).show();
        	}
        	else { 
        		dbh.rimuoviPreferiti(dbh.getDb(), ida);
        		Toast.makeText(getApplicationContext(), "Annuncio rimosso dai preferiti!!", Toast.LENGTH_SHORT).show();
        	}
        	return true;
        default:
            return false;
        }
    }
    
    
    /**
     * dbh is closed only if it was created. stopSession pairs with the startNewSession call in
     * onCreate.
     */
    @Override
	protected void onDestroy( ) {
        // stop the tracker when it is no longer needed.
        tracker.stopSession();
        
        if (dbh != null)
        	dbh.close();
        super.onDestroy();
    }
    
    /**
     * Supplies one image cell per url in pics.
     */
    public class ImageAdapter extends BaseAdapter {
    	/**
    	 * Background drawable resource for each cell, read from the Gallery1 styleable.
    	 */
    	int imageBackground;
    	private Context ctx;
		
		public ImageAdapter(Context c) {
			ctx = c;
			// Reads the theme's gallery item background; the TypedArray is recycled right after
			// the single value is read.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			// 1 is the id returned when the attribute is not set.
			imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			ta.recycle();
		
		}
		
		@Override
		public int getCount() {
			// One cell per collected url; this count is read after pics is filled.
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by their position in pics.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No convertView reuse. Each call builds a new ImageView and fetches its bitmap, from
			// cache or network, on a worker thread, then sets it on the UI thread.
			final ImageView iv = new ImageView(ctx);
			new Thread() {
				public void run() {
					// Requests at least 200 px per side before downscaling. Because the thread
					// reads pics by position and sets the bitmap on this particular ImageView,
					// each cell gets its own image even when loads finish out of order.
					final Bitmap b = getBitmap(pics.get(position), 200);
					runOnUiThread(new Runnable() {
						public void run() {
							iv.setImageBitmap(b);
						}
					});
				}
			}.start();
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every cell is 270x240 and FIT_XY stretches the bitmap to fill it, ignoring its
			// aspect ratio.
			iv.setLayoutParams(new Gallery.LayoutParams(270, 240));
			iv.setBackgroundResource(imageBackground);
			return iv;
		}
    	
    }


}
