package altetix.guerzoni;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks the agency's server for JSON: the pairs go out as a form POST, and any failure of the
 * request or of the parsing gives null.
 */
public class JSONfunctions {

	public static JSONObject getJSONfromURL(String url, ArrayList<NameValuePair> pairs) {
		try {
			// A pair with a null value still goes out, empty.
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : pairs) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			Utils.CopyStream(is, answer);
			is.close();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection or parsing " + e.toString());
			return null;
		}
	}
}
