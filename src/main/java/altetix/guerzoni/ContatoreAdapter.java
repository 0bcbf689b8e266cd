package altetix.guerzoni;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per group: its "nome" and, below it, its "contatore"; getItem gives the row's map.
 */
public class ContatoreAdapter extends SimpleAdapter {

	public ContatoreAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, android.R.layout.simple_list_item_2, new String[] { "nome", "contatore" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
