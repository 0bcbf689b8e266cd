/*
 * Shows the agency's information page: a clickable contact mail line, the logo with rounded
 * corners and an HTML description, all loaded once in onCreate. A DatabaseHelper is opened there
 * and used only by the favourites menu entry, which reads the saved favourites string and hands it
 * to ListaAnnunci. The other menu entries open searches, Home, a mail chooser or the phone dialer.
 * onDestroy closes the helper and the analytics session.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import altetix.guerzoni.db.DatabaseHelper;

public class Info extends Activity {
	Intent intent;
	/**
	 * Opened in onCreate and closed in onDestroy. Between the two, only the favourites menu entry
	 * reads it.
	 */
	DatabaseHelper dbh;
	ProgressDialog progr_dialog;
	/**
	 * Kept as a field so the worker thread in the favourites case can read the value fetched on
	 * the main thread.
	 */
	String preferiti;
	
	GoogleAnalyticsTracker tracker;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* ** INIZIALIZZO IL TRACKER DI GOOGLE ANALYTICS ** */
        tracker = GoogleAnalyticsTracker.getInstance();
        
        // Avvio una nuova sessione. 
        tracker.startNewSession(getString(R.string.codiceGoogleAnalytics), this);
        // Monitoro la schermata corrente.
        tracker.trackPageView("/ANDROID_Info");        
        // Invio a Google i dati tracciati.
        tracker.dispatch();
        /*******************************************/
        
        setContentView(R.layout.info);
    	// The helper is built from the application context, not the activity.
    	dbh = new DatabaseHelper(getApplicationContext());
        
        final TextView feedback = (TextView) this.findViewById(R.id.home_mail_to);
		// The string is parsed as HTML, and LinkMovementMethod makes any links in it respond to
		// taps.
		feedback.setText(Html.fromHtml(getString(R.string.mail_contatti_destinatario)));
        feedback.setMovementMethod(LinkMovementMethod.getInstance());
        
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		// The decoded logo is replaced by the bitmap ImageHelper.getRoundedCornerBitmap returns,
		// with 5.0f as its second argument, before it reaches the ImageView.
		bmp = ImageHelper.getRoundedCornerBitmap(bmp, 5.0f);
  
		ImageView iv = (ImageView) findViewById(R.id.logo);
		iv.setImageBitmap(bmp);
        
		final TextView tst = (TextView) this.findViewById(R.id.testo_info);
		tst.setText(Html.fromHtml(this.getResources().getString(R.string.chi_siamo)));

    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, R.id.menu_home, 0, "Home").setIcon(R.drawable.menu_home);
    	menu.add(0, R.id.menu_elenco_preferiti, 0, "Preferiti").setIcon(R.drawable.menu_preferiti);
    	menu.add(0, R.id.menu_ric, 0, "Cerca immobili").setIcon(R.drawable.menu_cerca);
    	menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
    	menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
    	menu.add(0, R.id.menu_contatti, 0, "Contatti").setIcon(R.drawable.menu_mail);
    	menu.add(0, R.id.menu_chiama, 0, "Chiama").setIcon(R.drawable.menu_call);
	    return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_ric:
    		intent = new Intent(getApplicationContext(), Main.class);
    		startActivity(intent);
    		return true;
    	case R.id.menu_elenco_preferiti:
    		// A null result means no favourites and shows a toast. Any non-null string, including
    		// an empty one, is passed on to ListaAnnunci under the key "stringa_preferiti".
    		preferiti = dbh.getPreferiti();
    		if(preferiti != null)
    		{
    			progr_dialog = ProgressDialog.show(Info.this, "", 
      	                  "Caricamento in corso...", true);
    			
    			new Thread() { public void run() 
	    			{	
    		
		          					intent = new Intent(getApplicationContext(), ListaAnnunci.class);
		          					// putExtra returns the same Intent, so this reassignment
		          					// leaves the field unchanged.
		          					intent = intent.putExtra("stringa_preferiti", preferiti);
		          					startActivity(intent);
		          					progr_dialog.dismiss(); 
    				} 
    			   }.start();
    		}
    		else Toast.makeText(getApplicationContext(),"Nessun annuncio presenti fra i preferiti!!",Toast.LENGTH_SHORT).show();

    		return true;
    	case R.id.menu_ric_tip:
    		progr_dialog = ProgressDialog.show(Info.this, "", 
                    "Caricamento in corso...", true);
		          
	    	new Thread() { public void run() 
	    	{  
	    					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
		            		// The grouping choice is taken from Home's constants, so both screens
		            		// open the list in the same mode.
		            		intent.putExtra("scelta", Home.SCELTA_TIPOLOGIA);
				          	startActivity(intent);
				          	progr_dialog.dismiss();
				} 
	    	   }.start();
    		return true;
    	case R.id.menu_ric_com:
    		progr_dialog = ProgressDialog.show(Info.this, "", 
                    "Caricamento in corso...", true);
		          
	    	new Thread() { public void run() 
	    	{  
	    					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
		            		intent.putExtra("scelta",  Home.SCELTA_COMUNE);
				          	startActivity(intent);
				          	progr_dialog.dismiss();
				} 
	    	   }.start();
    		return true;
    	case R.id.menu_home:
    		intent = new Intent(getApplicationContext(), Home.class);
    		startActivity(intent);
    		return true;
    	case R.id.menu_contatti:{
            	
            	// Unlike Home's contact button, the subject here omits the agency name and the
            	// body comes from mail_contatti_corpo.
            	intent = new Intent(android.content.Intent.ACTION_SEND);
            	intent.setType("plain/text");
            	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.mail_contatti_destinatario)});
            	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_contatti_oggetto));
            	intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_contatti_corpo));
            	try 
            	{
            		startActivity(Intent.createChooser(intent, "Mail richiesta informazioni."));
            	} 
            	catch (android.content.ActivityNotFoundException ex) 
            	{
            		Toast.makeText(getApplicationContext(), "Non ci sono gestori di email installati!",Toast.LENGTH_SHORT).show();
            	}
    	}
    		return true;
    	case R.id.menu_chiama:
    		// The number is appended after "tel: " with the space kept. For example, "0511234567"
    		// becomes "tel: 0511234567". ACTION_DIAL only fills in the dialer and places no call.
    		intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+ getString(R.string.telefono_agenzia)));
    		startActivity(intent);
    		return true;
    	default:
    		return false;
        }
    }
    
    
    @Override
    protected void onDestroy()
    {
    	// Guards the close in case onCreate did not reach the helper's construction.
    	if(dbh != null)
    	dbh.close();
    	// Fermo il monitoraggio da parte di Google.
	      tracker.stopSession();
    	super.onDestroy();
    }

}
