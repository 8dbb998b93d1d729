/*
 * Shows a grid of up to six promoted apps read from a remote JSON reply, and opens the store page
 * of an item when it is tapped. onCreate allocates three six-slot arrays, shows a blocking
 * progress dialog and starts Task. Task.doInBackground reads a user_key meta-data value, requests
 * the JSON, fills img and url, then downloads each image into drawable. onPostExecute, back on the
 * UI thread, dismisses the dialog and binds the arrays to the grid through ImageAdapter. The on
 * flag, shared by both task phases, decides whether the grid is shown or the activity finishes.
 */
package ads.home.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordetia.fakecall.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherApps extends Activity {
	GridView gridView;
	String img[];
	String url[];
	Drawable[] drawable;
	Boolean on = true;
	ProgressDialog progressDialog;
	String myUserKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherapps);

		// The three arrays are indexed together: slot i holds the image address, store id and
		// downloaded image of the same entry. All must stay length 6 to match the fixed loops in
		// Task.
		img = new String[6];
		url = new String[6];
		drawable = new Drawable[6];

		Task myTask = new Task(this);
		setProgressBarIndeterminateVisibility(true);

		progressDialog = ProgressDialog.show(OtherApps.this, "Please wait",
				"Loading");
		gridView = (GridView) findViewById(R.id.gridView1);

		// The string argument is ignored by doInBackground. The task starts only after the dialog
		// and grid exist, because onPostExecute touches both.
		myTask.execute("");

	}

	class Task extends AsyncTask<String, Integer, String> {
		Context ctx;

		public Task(Context context) {
			ctx = context;
		}

		@Override
		protected String doInBackground(String... str) {

			try {
				ApplicationInfo ai;
				ai = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				// If the manifest has no meta-data bundle or no user_key entry, the
				// NullPointerException below is caught and myUserKey stays as initialised.
				Object metaKey = ai.metaData.get("user_key");
				myUserKey = metaKey.toString();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("metadata",
						"Failed to load meta-data, NameNotFound: "
								+ e.getMessage());
			} catch (NullPointerException e) {
				Log.e("metadata",
						"Failed to load meta-data, NullPointer: "
								+ e.getMessage());
			}

			JSONObject json = null;

			Log.d("json", "otherapps.php?id=" + getPackageName() + "&user="
					+ myUserKey);

			// The package name and user key are appended unencoded as query parameters. A null
			// reply skips parsing, leaving on true and every slot of img and url null.
			json = RestClient
					.get("http://apps.example/selfpromo/otherapps.php?id="
							+ getPackageName() + "&user=" + myUserKey);
			if (json != null) {
				try {

					int i;
					if (json.getInt("on") == 1) {
						on = true;
					} else {
						on = false;
					}
					// Keys are one-based: slot 0 reads img1/url1 and slot 5 reads img6/url6. A
					// missing key throws JSONException, which ends the loop, so later slots stay
					// null.
					for (i = 0; i < 6; i++) {

						img[i] = json.getString("img" + Integer.toString(i + 1));
						url[i] = json.getString("url" + Integer.toString(i + 1));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (!on) {
				progressDialog.dismiss();
				finish();
			}

			if (on) {
				int i = 0;
				// Each image is fetched on its own. A malformed or unreachable address leaves that
				// drawable slot null, and the loop goes on to the next one.
				for (i = 0; i < 6; i++) {
					URL myUrl;
					try {
						myUrl = new URL(img[i]);
						InputStream inputStream = (InputStream) myUrl
								.getContent();
						drawable[i] = Drawable.createFromStream(inputStream,
								null);
						inputStream.close();
						Log.d("pobrano ", "obrazek" + Integer.toString(i));

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				return "0";
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {

			// When on is false, doInBackground has already called finish, so nothing is bound to
			// the grid.
			if (on) {
				setProgressBarIndeterminateVisibility(false);
				progressDialog.dismiss();
				try {
					Log.d("on", Boolean.toString(on));
					for (int i = 0; i < 6; i++) {
						Log.d("img", img[i]);
						Log.d("url", url[i]);
					}
					gridView.setAdapter(new ImageAdapter(ctx, drawable, url));
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// Grid positions map directly onto url indices, so tapping position 2
							// opens the store listing for url[2].
							goToMarket(url[position]);

						}
					});
				} catch (Exception e) {
					finish();
				}
			}
		}

		public void goToMarket(String src) {
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + src));
			ctx.startActivity(browse);
		}
	}

}
