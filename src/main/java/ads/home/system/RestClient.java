/*
 * Performs a blocking HTTP GET and turns the response body into a JSONObject, logging any failure
 * and reporting it as null.
 */
package ads.home.system;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RestClient {

	/**
	 * Fetches url and parses its body as a JSON object; null when the request or the parse fails.
	 */
	public static JSONObject get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// Lines are joined without separators; JSON treats the dropped line breaks between
			// tokens as whitespace.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.e("RestClient", "get " + url + ": " + e);
			return null;
		} finally {
			// Runs on both the success and the failure path, releasing the connection either way.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
