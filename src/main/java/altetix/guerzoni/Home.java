/*
 * Runs the app's start-up and its main menu screen. onCreate opens an analytics session and builds
 * a main-thread Handler, then starts SplashScreen with that handler. When START_LOAD comes back,
 * initializing runs a worker thread. The thread sends two progress messages to SplashScreen,
 * builds a DatabaseHelper and posts FINISH_LOAD to the same handler. FINISH_LOAD leads to
 * gestisco_home, which inflates the home layout, tells the splash that loading is done and wires
 * the six buttons. The options menu repeats four of those button actions. onDestroy closes the
 * analytics session.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import altetix.guerzoni.db.DatabaseHelper;

public class Home extends Activity {
    
    	    	/**
    	    	 * Home never posts START_LOAD or ABORT_LOAD to mHandler itself; they only arrive
    	    	 * through the handler handed to SplashScreen.
    	    	 */
    	    	protected static final int START_LOAD = 1;
    	    	protected static final int ABORT_LOAD = 2;
    			/**
    			 * FINISH_LOAD is the one code Home posts to mHandler itself, from the worker
    			 * thread in initializing. gestisco_home also passes it on to SplashScreen.
    			 */
    			protected static final int FINISH_LOAD = 0;
    	    	
    	    	/**
    	    	 * These values travel as the "scelta" extra to
    	    	 * ListaAnnunciRaggruppataPerCategoria. They are public because Info sends the same
    	    	 * values through Home.SCELTA_TIPOLOGIA and Home.SCELTA_COMUNE.
    	    	 */
    	    	public static final int SCELTA_TIPOLOGIA = 1;
    	    	public static final int SCELTA_COMUNE = 2;
    	    	
    	    	/**
    	    	 * Created in onCreate on the main thread and handed to SplashScreen, so messages
    	    	 * from either side are handled on the main thread.
    	    	 */
    	    	private Handler mHandler;
    	    	
    	    	/**
    	    	 * Shared by both list buttons and both menu entries. Each tap replaces the
    	    	 * reference, and the worker thread dismisses whichever dialog the field holds when
    	    	 * it finishes.
    	    	 */
    	    	ProgressDialog progr_dialog;
    	    	
    			/**
    			 * Lets the anonymous Thread in initializing reach the activity, since `this`
    			 * inside the thread is the Thread.
    			 */
    			private Home home;
    			Context cc;
    			Intent intent;
    			/**
    			 * Assigned on the worker thread in initializing. It is null until START_LOAD has
    			 * been handled.
    			 */
    			DatabaseHelper databaseHelper;
    			
    			GoogleAnalyticsTracker tracker;

    		    /**
    		     * The handler must exist before startSplash runs, because startSplash passes
    		     * mHandler to SplashScreen, and every later step depends on messages reaching it.
    		     */
    		    public void onCreate(Bundle savedInstanceState) {
    		    	           
    		        super.onCreate(savedInstanceState);
    		        
    		        /* ** INIZIALIZZO IL TRACKER DI GOOGLE ANALYTICS ** */
    		        tracker = GoogleAnalyticsTracker.getInstance();

    		        // Avvio una nuova sessione. 
    		        tracker.startNewSession(getString(R.string.codiceGoogleAnalytics), this);
    		        // Monitoro la schermata corrente.
    		        tracker.trackPageView("/ANDROID_Home");        
    		        // Invio a Google i dati tracciati.
    		        tracker.dispatch();
    		        /*******************************************/
    		        
    		        home = this;
    		        
    		        /* ** Message handler for the hosting thread (MAIN). ** */
    				mHandler = new Handler()  
    				{  
    					/** Gets called on every message that is received. */
    						public void handleMessage(Message msg)  
    							{ switch (msg.what) {  
    		  						// Each START_LOAD that arrives starts a new loading thread.
    		  						// Two such messages would build two DatabaseHelper instances.
    		  						case START_LOAD:  
    		  							initializing();  
    		  							break;  
    		  						// Closes Home itself when the splash reports an abort, so the
    		  						// home layout is never shown.
    		  						case ABORT_LOAD:  
    		  							finish();  
    		  						  	break;  
    		  						case FINISH_LOAD:  
    		  							gestisco_home();
    		  							break;  
    		  						}
    							}  
    				};
    				/*****************************************************/
    				startSplash();  
    		    };
    		    
    		    private void startSplash()
    		    {
    				Intent splash = new Intent(this,  SplashScreen.class);
					// The handler is stored in SplashScreen before the activity starts, so
					// SplashScreen can post back as soon as it runs.
					SplashScreen.setMainHandler(mHandler);
					startActivity(splash);
    		    }
    		    
    		    private void initializing()
    		    { 
    		    	Thread thread = new Thread()
    		    	{  
    		    		public void run()
    		    		{  
    		    			// Two START_LOAD messages go to SplashScreen. The first carries arg1 =
    		    			// 50 and is sent before the database is opened. The second carries
    		    			// arg1 = 1000 and is sent after it is opened.
    		    			Message msg = new Message();  
    		    			msg.what = START_LOAD; 
    		    			msg.arg1 = 50;
    		    			
		    				SplashScreen.sendMessage(msg);
		    				
		    				// The application context is taken rather than the activity, and it is
		    				// kept in cc for the DatabaseHelper constructor.
		    				cc = home.getApplicationContext();
		    				
		    				databaseHelper = new DatabaseHelper(cc);
		    				
		    				Message end = new Message();  
			    			end.what = START_LOAD; 
			    			end.arg1 = 1000;
			    			SplashScreen.sendMessage(end);
			    			 
		    				// mHandler was created on the main thread in onCreate, so
		    				// gestisco_home runs there and may touch the UI.
		    				mHandler.sendEmptyMessage(FINISH_LOAD);
		    			
		    		    }

		    		};  
		    		thread.start(); 

    		    }
    		    
    		    private void gestisco_home()
    		    {  	  
    		    	// The layout must be set before any findViewById below, or each lookup returns
    		    	// null and setOnClickListener fails.
    		    	setContentView(R.layout.home_layout);
    		    	// The splash screen gets FINISH_LOAD only once the home layout is in place.
    		    	SplashScreen.sendMessage(FINISH_LOAD);
    		    	
    		    	final Button btn_cerca_immobili = (Button) findViewById(R.id.button_cerca);
    		        btn_cerca_immobili.setOnClickListener(new View.OnClickListener() {
    		        		public void onClick(View v) { 
    		        				Intent intent = new Intent(getApplicationContext(), Main.class);
    		        				startActivity(intent);
    		        		}
    		        });
    		        
    		    	final Button btn_contatti = (Button) findViewById(R.id.button_contatti);
    		        btn_contatti.setOnClickListener(new View.OnClickListener() 
    		        {   
    		            public void onClick(View v) 
    		            {  
    		            	// The mail has one recipient from mail_contatti_destinatario. Its
    		            	// subject is mail_contatti_oggetto, a space, then nome_agenzia, and
    		            	// its body is empty. If no app accepts the chooser, a short toast is
    		            	// shown instead.
    		            	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    		            	emailIntent.setType("plain/text");
    		            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.mail_contatti_destinatario)});
    		            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_contatti_oggetto)+" "+getString(R.string.nome_agenzia));
    		            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
    		            	try 
    		            	{
    		            		startActivity(Intent.createChooser(emailIntent, "Mail richiesta informazioni."));
    		            	} 
    		            	catch (android.content.ActivityNotFoundException ex) 
    		            	{
    		            		Toast.makeText(v.getContext(), "Non ci sono gestori di email installati!",Toast.LENGTH_SHORT).show();
    		            		}
    		            	}   
    		        });
    		    	
    		    	final Button btn_dovesiamo = (Button) findViewById(R.id.button_dovesiamo);
    		        btn_dovesiamo.setOnClickListener(new View.OnClickListener() 
    		        {   
    		            public void onClick(View v) 
    		            {	            	
    		            	try 
    		            	{
    		            		String latitude = getString(R.string.latitudine_agenzia);
    		            		String longitude = getString(R.string.longitudine_agenzia);
    		            		String label = getString(R.string.indirizzo_agenzia);
    		            		// The URI is built by plain concatenation, with the label appended
    		            		// as is. For example, latitude "44.5", longitude "11.3" and label
    		            		// "Via Roma 1" give "geo:44.5,11.3?q=Via Roma 1".
    		            		String uriString = "geo:" + latitude + "," + longitude + "?q=" + label;
    		            		Uri uri = Uri.parse(uriString);
    		            	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
    		            	    Home.this.startActivity(intent);
    		            	} 
    		            	catch(ActivityNotFoundException ex) 
    		            	{
    		            	    Toast.makeText(v.getContext(), "Mappa non disponibile!",Toast.LENGTH_SHORT).show();
    		            	}
    		            }   
    		        });
    		        
    		    	final Button btn_comuni = (Button) findViewById(R.id.button_cerca_comuni);
    		        btn_comuni.setOnClickListener(new View.OnClickListener() 
    		        {   
    		            public void onClick(View v) 
    		            {  
    		            	// The dialog is shown on the main thread. The thread then starts the
    		            	// grouped list and dismisses the dialog in the same run.
    		            	progr_dialog = ProgressDialog.show(Home.this, "", 
        		                    "Caricamento in corso...", true);
        		          
    		            	new Thread() { public void run() 
    		            			{ 
    		            					try 
                		            		{
                		            			Intent intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
                		            			// SCELTA_COMUNE selects grouping by comune in the
                		            			// target list.
                		            			intent.putExtra("scelta", SCELTA_COMUNE);
                		            			Home.this.startActivity(intent);
                		            		} 
                		            		catch(ActivityNotFoundException ex) 
                		            		{

                		            		}
    		            				
    		            				progr_dialog.dismiss();
    		            			} 
    		            	   }.start();
    		            }   
    		        });
    		        
    		    	final Button btn_tipologie = (Button) findViewById(R.id.button_cerca_tip);
    		        btn_tipologie.setOnClickListener(new View.OnClickListener() 
    		        {   
    		            public void onClick(View v) 
    		            {  
    		            	progr_dialog = ProgressDialog.show(Home.this, "", 
        		                    "Caricamento in corso...", true);
        		         
    		            	new Thread() { public void run() 
    		            	{ 
    		            				try 
    		            				{
    		            					Intent intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
                		            		// Same flow as the comuni button, but SCELTA_TIPOLOGIA
                		            		// selects grouping by tipologia.
                		            		intent.putExtra("scelta", SCELTA_TIPOLOGIA);
                		            		Home.this.startActivity(intent);
                		            	} 
                		            	catch(ActivityNotFoundException ex) 
                		            	{

                		            	}
    		            				
    		            				progr_dialog.dismiss();
    		            			} 
    		            		   }.start();
    		            }   
    		        });
    		        
    		        final Button btn_info = (Button) findViewById(R.id.button_info);
    		        btn_info.setOnClickListener(new View.OnClickListener() {
    		        		public void onClick(View v) { 
    		        				Intent intent = new Intent(getApplicationContext(), Info.class);
    		        				startActivity(intent);
    		        		}
    		        });
    		    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, R.id.menu_ric_tip, 0, "Cerca per tipologia").setIcon(R.drawable.menu_cerca_per_tipologia);
    	menu.add(0, R.id.menu_ric_com, 0, "Cerca per comune").setIcon(R.drawable.menu_cerca_per_comune);
    	menu.add(0, R.id.menu_ric, 0, "Cerca immobili").setIcon(R.drawable.menu_cerca);
    	menu.add(0, R.id.menu_info, 0, "Info").setIcon(R.drawable.menu_info);
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks an item as handled. Any other id returns false so the framework can
        // process it. The two grouped-list entries repeat the button code but have no
        // ActivityNotFoundException catch.
        switch (item.getItemId()) {
        case R.id.menu_ric:
    		intent = new Intent(getApplicationContext(), Main.class);
    		startActivity(intent);
    		return true;
    	case R.id.menu_ric_tip:
    		progr_dialog = ProgressDialog.show(Home.this, "", 
                    "Caricamento in corso...", true);
		          
	    	new Thread() { public void run() 
	    	{  
	    					// The result is stored in the shared intent field, which the other
	    					// menu cases also overwrite.
	    					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
		            		intent.putExtra("scelta", SCELTA_TIPOLOGIA);
				          	startActivity(intent);
				          	progr_dialog.dismiss();
				} 
	    	   }.start();
    		return true;
    	case R.id.menu_ric_com:
    		progr_dialog = ProgressDialog.show(Home.this, "", 
                    "Caricamento in corso...", true);
		          
	    	new Thread() { public void run() 
	    	{  
	    					intent = new Intent(getApplicationContext(), ListaAnnunciRaggruppataPerCategoria.class);
		            		intent.putExtra("scelta", SCELTA_COMUNE);
				          	startActivity(intent);
				          	progr_dialog.dismiss();
				} 
	    	   }.start();
    		return true;
    	case R.id.menu_info:
    		intent = new Intent(getApplicationContext(), Info.class);
    		startActivity(intent);
    		return true;
    	default:
    		return false;
        }
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always returns true, so the menu built once in onCreateOptionsMenu is shown unchanged
		// every time.
		return true;
	} 
	
	 @Override
	   protected void onDestroy() {
	      // Fermo il monitoraggio da parte di Google.
	      tracker.stopSession();
	      super.onDestroy();
	   }
}
