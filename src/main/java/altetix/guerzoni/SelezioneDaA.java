/*
 * Lets the user choose a lower and upper bound for a price, room-count or floor-area filter,
 * either by typing two numbers or by tapping one of six preset ranges, and hands them back to the
 * calling activity. onCreate reads the filter kind and optional prefills from the starting intent
 * and builds the preset list. onClick and onListItemClick each finish with RESULT_OK and the
 * extras param_selezione_da and param_selezione_a, where -1 marks an open bound.
 */
package altetix.guerzoni;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SelezioneDaA extends ListActivity {
	/**
	 * Values expected in the "tipologia_selezione" extra; each picks a title, a set of preset
	 * labels and a position-to-range table.
	 */
	public final static int TIPOLOGIA_PREZZO = 1;
	public final static int TIPOLOGIA_LOCALI = 2;
	public final static int TIPOLOGIA_SUPERFICIE = 3;
	int tipologia_selezione;
	/**
	 * Bounds built from the typed fields; onListItemClick declares locals with the same names, so
	 * these fields only ever hold onClick's values.
	 */
	int selezione_da;
	int selezione_a;
	public void onClick(View v) {
		
		
		
		 // A field that is empty or not an integer leaves its bound at -1, the same open value the
		 // presets use.
		 try {
			 selezione_da =Integer.parseInt( ((TextView)findViewById(R.id.min)).getText().toString());
			 }catch(NumberFormatException nfe) {
			    selezione_da=-1;
			 }
		 try {
			 selezione_a =Integer.parseInt( ((TextView)findViewById(R.id.max)).getText().toString());
			 }catch(NumberFormatException nfe) {
				 selezione_a=-1;
			 }
		//si protegge dallo zero e dai numeri minori di zero
		 if ( (selezione_da==0&&selezione_a<=0)||(selezione_da<=0&&selezione_a==0)){
			 // A zero paired with another zero, a negative or an unreadable bound makes both
			 // bounds open: min "0" with max "" gives 0 and -1, which become -1 and -1, while min
			 // "0" with max "50" is kept.
			 selezione_da=-1;
			 selezione_a=-1;
		 }
		 // Swaps reversed bounds only when both are set: 300 and 100 become 100 and 300, but 300
		 // with an open max stays as is.
		 if ((selezione_da!=-1)&&(selezione_a!=-1)&&(selezione_da>selezione_a)){
			 int temp=selezione_da;
			 selezione_da=selezione_a;
			 selezione_a=temp;
		 }
		 // Uses the same extra keys as onListItemClick, so the caller reads both paths alike.
		 Intent intent = new Intent().putExtra("param_selezione_da",selezione_da).putExtra("param_selezione_a",selezione_a);
		 setResult(RESULT_OK, intent);
		finish ();
		
	    }
	      
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    String []array_selezione=null;
	    String min,max;
	    setContentView(R.layout.selezione_da_a);
	    final Intent intent = getIntent();
        tipologia_selezione=intent.getIntExtra("tipologia_selezione",0);
        min=intent.getStringExtra("min");
        // Prefills are copied only when they contain nothing but digits, so an open bound passed
        // back in as "-1" is not shown.
        if ((min!=null)&&(TextUtils.isDigitsOnly(min))) ((TextView)findViewById(R.id.min)).setText(min);
        max=intent.getStringExtra("max");
        if ((max!=null)&&(TextUtils.isDigitsOnly(max))) ((TextView)findViewById(R.id.max)).setText(max);
        switch(tipologia_selezione)
		{
		case TIPOLOGIA_PREZZO:
			setTitle("Prezzo dell'immobile");
        	// The six labels must stay in the order that onListItemClick's positions 0 to 5
        	// expect; position 0, "Qualsiasi", means no filter.
        	array_selezione = new String[]{"Qualsiasi", "meno di 100.000 \u20ac",
        			"da 100.000\u20ac a 200.000 \u20ac", "da 200.000\u20ac a 300.000 \u20ac",
        			"da 300.000\u20ac a 400.000 \u20ac", "oltre 400.000 \u20ac"};
			break;
		case TIPOLOGIA_LOCALI:
			setTitle("Numero di locali");
        	array_selezione = new String[]{"Qualsiasi", "1 o pi\u00f9 locali", "2 o pi\u00f9 locali",
        			"3 o pi\u00f9 locali", "4 o pi\u00f9 locali", "oltre i 4 locali"};
			break;
		case TIPOLOGIA_SUPERFICIE:
			setTitle("Superficie dell'immobile");
        	array_selezione = new String[]{"Qualsiasi", "meno di 30  mq", "da 30 mq a 50 mq", "da 50 mq a 100 mq",
        			"da 100 mq a 200 mq", "oltre 200 mq"};
			break;
		}
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            android.R.layout.select_dialog_singlechoice,array_selezione);
   
        setListAdapter(adapter);
        
	  }
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) 
	  {
		// Both locals start at -1, so position 0 returns two open bounds.
		int selezione_a=-1;
		int selezione_da=-1;		
		switch (tipologia_selezione)
		{
			case TIPOLOGIA_PREZZO:	
				switch (position)
				{
					case 0:
						break;
					// Each price preset matches its label, e.g. position 2 gives 100000 to 200000;
					// position 5 has no maximum.
					case 1:
						selezione_da=0;
						selezione_a=100000;									
						break;
					case 2:
						selezione_da=100000;
						selezione_a=200000;							
						break;
					case 3:
						selezione_da=200000;
						selezione_a=300000;							
						break;
					case 4:
						selezione_da=300000;
						selezione_a=400000;							
						break;
					case 5:
						selezione_da=400000;
						selezione_a=-1;								
						break;
					default:
						selezione_da=-1;
						selezione_a=-1;		
						break;
				}
				break;
			case TIPOLOGIA_LOCALI:			
				switch (position)
				{
					case 0:
						break;
					// Room presets set only a minimum: position n gives n or more, so "oltre i 4
					// locali" at position 5 gives 5.
					case 1:
						selezione_da=1;
						selezione_a=-1;							
						break;
					case 2:
						selezione_da=2;
						selezione_a=-1;							
						break;
					case 3:
						selezione_da=3;
						selezione_a=-1;							
						break;
					case 4:
						selezione_da=4;
						selezione_a=-1;							
						break;
					case 5:
						selezione_da=5;
						selezione_a=-1;							
						break;
					default:
						selezione_da=-1;
						selezione_a=-1;		
						break;
				}	
				break;
			case TIPOLOGIA_SUPERFICIE:		
				switch (position)
				{
					case 0:
						break;
					case 1:
						// Area presets follow the price pattern, except that the first range has
						// no minimum and gives -1 to 30.
						selezione_da=-1;
						selezione_a=30 ;							
						break;
					case 2:
						selezione_da=30;
						selezione_a=50;							
						break;
					case 3:
						selezione_da=50;
						selezione_a=100;							
						break;
					case 4:
						selezione_da=100;
						selezione_a=200;							
						break;
					case 5:
						selezione_da=200;
						selezione_a=-1;								
						break; 
					default:
						selezione_da=-1;
						selezione_a=-1;		
						break;
				}
				break;
		}
		
		 Intent intent = new Intent().putExtra("param_selezione_da",selezione_da).putExtra("param_selezione_a",selezione_a);
		 setResult(RESULT_OK, intent);
		 finish ();
	  }


		
}
