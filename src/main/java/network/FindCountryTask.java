/*
 * Looks up a country from two coordinates off the main thread and hands the result to a callback
 * on the main thread.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import app.radar.AppUtils;
import app.text.util.Helpers;

public class FindCountryTask extends AsyncTask<Double, Void, String> {
	public FindCountryTask(Context context, CountryCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	public interface CountryCallback {
		public void onCountryFound(String country);
	}

	public Context context;
	public CountryCallback listener;

	@Override
	public String doInBackground(Double... params) {
		// Passes the first two execute arguments, in order, to AppUtils.findCountry; fewer than
		// two arguments throws an index error.
		String country = AppUtils.findCountry(context, params[0], params[1]);
		Helpers.logConcat("doInBackground: ", country, "FindCountryTask");
		return country;
	}

	@Override
	public void onCancelled(String s) {
		// A cancelled task still calls the listener, with whatever result it received, which may
		// be null.
		listener.onCountryFound(s);
	}

	@Override
	public void onPostExecute(String result) {
		Helpers.logConcat("onPostExecute: ", result, "FindCountryTask");
		listener.onCountryFound(result);
	}
}
