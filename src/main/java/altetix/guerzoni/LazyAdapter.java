/*
 * Feeds a ListView from a list of string maps, one map per row, with choose fixed at construction
 * selecting the row style. With 0, each row fills a custom layout with title, area, comune, price,
 * località and rooms, and loads a thumbnail through ImageLoader. With 1 or 2, each row is a single
 * platform text line showing "comune" or "zona". Item ids are simply the positions.
 */
package altetix.guerzoni;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance shares one inflater, and each constructor call reassigns it from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * Overwritten on every choose 0 row, so it only ever holds the link of the last row drawn.
     */
    private String link = null;
    /**
     * Fixed per instance, so a recycled convertView always has the layout this instance inflated.
     */
    private int choose;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, int ch) {
        activity = a;
        data=d;
        choose = ch;
        
        // ImageLoader is created only for choose 0, the one branch that calls DisplayImage.
        if (choose == 0)
        	imageLoader = new ImageLoader(activity.getApplicationContext());
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * convertView is reused when present. For a choose value other than 0, 1 or 2, nothing is
     * inflated and convertView is returned as passed, possibly null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        if(choose == 0)
        {
        	if(convertView==null)
        		vi = inflater.inflate(R.layout.item, null);
        	
        	TextView text = (TextView)vi.findViewById(R.id.text_titolo); // title
        	ImageView image=(ImageView)vi.findViewById(R.id.image); // thumb image
        	// The title and località are checked for null and empty before HTML parsing. The "mq",
        	// "prezzo", "locali", "comune" and "link_image" keys are used directly.
        	if(data.get(position).get("titolo") != null && data.get(position).get("titolo").length() != 0)
        	text.setText(Html.fromHtml(data.get(position).get("titolo")));	
        	else text.setText("");

        	TextView text_mq =(TextView)vi.findViewById(R.id.text_mq);
        	// "0" stands for a missing value. For example, mq "120" shows "120 mq" and "0" shows
        	// "n.d.". Price and rooms follow the same rule with " €" and " loc.".
        	if(!data.get(position).get( "mq" ).equals("0"))
        		text_mq.setText(data.get(position).get( "mq" )+" mq");
        	else
        	text_mq.setText("n.d.");

        	TextView text_comune =(TextView)vi.findViewById(R.id.text_comune);
        	text_comune.setText(data.get(position).get( "comune" ));

        	TextView text_prezzo =(TextView)vi.findViewById(R.id.text_prezzo);
        	if(!data.get(position).get( "prezzo" ).equals("0"))
        		text_prezzo.setText(data.get(position).get( "prezzo" )+" €");
        	else
        	text_prezzo.setText("n.d.");
        	
        	TextView text_localita =(TextView)vi.findViewById(R.id.text_localita);
        	if(data.get(position).get( "localita" ) != null && data.get(position).get("localita").length() != 0)
        	text_localita.setText(Html.fromHtml(data.get(position).get( "localita" )));
        	else  text_localita.setText("località n.d.");
 
        	TextView text_locali =(TextView)vi.findViewById(R.id.text_locali);
        	if(!data.get(position).get( "locali" ).equals("0"))
        		text_locali.setText(data.get(position).get( "locali" )+" loc.");
        	else
        	text_locali.setText("n.d.");
 
        	link = data.get(position).get( "link_image" );
        	// Spaces are escaped before loading, so "foto casa.jpg" becomes "foto%20casa.jpg".
        	// Other characters are left as they are.
        	link = link.replace(" ", "%20");
        	imageLoader.DisplayImage(link, activity, image);
        } 
        if(choose == 1)
        {	
        	if(convertView==null)
            vi = inflater.inflate(android.R.layout.simple_list_item_1 , null);
        	TextView text = (TextView)vi.findViewById(android.R.id.text1); 
       		
       		// Choose 1 shows only the "comune" value of each row.
       		text.setText(data.get(position).get( "comune" ));
        }
        
        if(choose == 2)
        {	
        	if(convertView==null)
            vi = inflater.inflate(android.R.layout.simple_list_item_1 , null);
        	
        	TextView text = (TextView)vi.findViewById(android.R.id.text1); 
       		
       		text.setText(data.get(position).get( "zona" ));
        }
        	
        return vi;
    }
}
