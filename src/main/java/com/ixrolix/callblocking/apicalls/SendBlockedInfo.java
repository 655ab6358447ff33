package com.ixrolix.callblocking.apicalls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrolix.callblocking.utils.NetworkManager;
import com.ixrolix.callblocking.utils.RequestCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one blocked-number report as an HTTP GET. The params must hold six strings in this order:
 * device, phone, your_name, caller_name, caller_type, comments.
 */
public class SendBlockedInfo extends AsyncTask<String, Void, String> {

	/* Url for requesting the information */
	private final String BASE_URL = System.getProperty("blocklist.url", "https://www.blocklist-service.example");
	private final String URL_SUFFIX = "/api/add.php?";
	private final String charset = "UTF-8";
	private RequestCompleteListener<String> listener = null;
	private ProgressDialog pDialog = null;

	public SendBlockedInfo() {

	}

	/**
	 * With an Activity, a cancelable "Please wait" dialog stays up for the whole request. The
	 * no-arg constructor shows no dialog.
	 */
	public SendBlockedInfo(Activity context) {
		pDialog = new ProgressDialog(context);
		pDialog.setCancelable(true);
		pDialog.setMessage("Please wait");
	}

	/**
	 * Function to register a request complete listener for this asynctask
	 * 
	 * @param listener
	 */
	public void setRequestCompleteListener(RequestCompleteListener<String> listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (pDialog != null) {
			pDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		/* Instantiate HTTP-Client */
		HttpClient client = new DefaultHttpClient();
		String result = null;
		try {

			StringBuilder urlLink = new StringBuilder(BASE_URL);
			urlLink.append(URL_SUFFIX);
			// Each value is URL-encoded as UTF-8 so that spaces or '&' in a name or comment cannot
			// split the query. For example, "a b&c" becomes "a+b%26c".
			urlLink.append("device=" + URLEncoder.encode(params[0], charset));
			urlLink.append("&phone=" + URLEncoder.encode(params[1], charset));
			urlLink.append("&your_name="
					+ URLEncoder.encode(params[2], charset));
			urlLink.append("&caller_name="
					+ URLEncoder.encode(params[3], charset));
			urlLink.append("&caller_type="
					+ URLEncoder.encode(params[4], charset));
			urlLink.append("&comments=" + URLEncoder.encode(params[5], charset));

			Log.v(getClass().getName(), "URL = " + urlLink);

			/* GET-Object for sending a HTTP-GET-Request with the blocked number info */
			HttpGet request = new HttpGet(urlLink.toString());

			/* Response from the execution of the HTTP-GET */
			HttpResponse response = client.execute(request);

			/* Return value of the HTTP-GET-Request */
			HttpEntity entity = response.getEntity();

			/* If there is an entity, read and return it */
			if (entity != null) {

				InputStream instream = null;
				try {
					instream = entity.getContent();
					// The server answers "ok\n" on success; onPostExecute reports the result on
					// the UI thread.
					result = NetworkManager.convertStreamToString(instream);
				} finally {
					if (instream != null)
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}

		} catch (IOException ex) {
			// An I/O failure leaves an empty result, which onPostExecute reports as a failure.
			Log.e("LOGIN", "failed to log in", ex);
			result = "";
		} finally {
			// Runs whether the request succeeded or not, so the client's connections are always
			// released.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * onSuccess fires only for an exact "ok\n" reply and onFailure for any other. A reply with no
	 * entity leaves the response null, and then neither callback fires.
	 */
	@Override
	protected void onPostExecute(String response) {
		if (pDialog != null)
			pDialog.dismiss();
		if (listener != null) {
			if (response != null) {
				if (response.equals("ok\n"))
					listener.onSuccess(response);
				else
					listener.onFailure(response);
			}
		}
	}

}
