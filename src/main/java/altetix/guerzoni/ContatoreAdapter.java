package altetix.guerzoni;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per group: its "nome" and, below it, its "contatore".
 */
public class ContatoreAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public ContatoreAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) vi.findViewById(android.R.id.text1)).setText(data.get(position).get("nome"));
		((TextView) vi.findViewById(android.R.id.text2)).setText(data.get(position).get("contatore") + " annunci");
		return vi;
	}
}
