/*
 * Runs an HTTP request in the background and reads the whole response into memory, then decodes it
 * as a bitmap for an image loader. The params and method fields must be set before execute, and
 * the URL is the first execute argument. doInBackground leaves either the bytes in responseBody or
 * an ErrorInfo in error. onPostExecute then runs on the main thread: it treats the listener as a
 * PhotoLoaderOwner and falls back to a shared error image.
 */
package network;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.core.util.Logger;
import app.image.ImageLoader;
import app.image.ImageLoader.PhotoLoaderOwner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<String, Integer, Object> {
	/**
	 * Has no methods; onPostExecute casts the listener to PhotoLoaderOwner, so any other
	 * implementation fails there with ClassCastException.
	 */
	public interface Listener {
	}

	public Listener listener;
	public ErrorInfo error;
	public byte[] responseBody;
	public HashMap<String, String> params;
	public String method;

	/**
	 * Sets form headers and 5 second connect and read timeouts, then writes the body; any failure
	 * here is swallowed. These timeouts are set only on requests that send a POST body.
	 */
	private void writeRequestBody(HttpURLConnection conn, String body) {
		try {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(body.length()));
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes("UTF-8"));
			wr.flush();
			wr.close();
		} catch(Exception e) {
		}

	}

	@Override
	public Object doInBackground(String... params) {
		HttpURLConnection conn = null;
		ByteArrayOutputStream arrayOutputStream = null;
		InputStream inputStream = null;

		try {
			// Parameters
			String requestBody = null;
			if (this.params != null) {
				StringBuilder result = new StringBuilder();
				// Joins key=value pairs with '&', URL-encoding only the values, so {q: "a b"}
				// gives "q=a+b". A null value makes URLEncoder throw, which ends as error -1.
				for (Map.Entry<String, String> entry : this.params.entrySet()) {
					if (result.length() != 0)
						result.append('&');
					String param = URLEncoder.encode(entry.getValue(), "UTF-8");
					result.append(entry.getKey());
					result.append('=');
					result.append(param);
				}
				requestBody = result.toString();
			}

			// URL base o GET request
			String url = params[0];
			// GET carries the parameters in the query string, POST carries them in the body, and
			// any other method sends none.
			if (requestBody != null && method.equals("GET")) {
				url = String.format("%s?%s", url, requestBody);
			}
			URL u = new URL(url);

			// Conexion
			conn = (HttpURLConnection) u.openConnection();

			conn.setRequestMethod(method);

			// Si lleva body
			if (requestBody != null && method.equals("POST")) {
				writeRequestBody(conn, requestBody);
			}
			// Codes 301, 302 and 303 that still reach the switch are followed by hand once,
			// reopening on the Location URL with the same method and body.
			conn.setInstanceFollowRedirects(true);
			conn.connect();

			int state = conn.getResponseCode();

			switch(state) {
			case HttpURLConnection.HTTP_OK:
				break;
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER: {
				String sLocation = conn.getHeaderField("Location");
				URL urlRedir = new URL(sLocation);
				conn.disconnect();
				conn = (HttpURLConnection) urlRedir.openConnection();
				conn.setRequestMethod(method);

				if (requestBody != null && method.equals("POST")) {
					writeRequestBody(conn, requestBody);
				}
				conn.connect();

				break;
			}
			default:
				// Any other status, including other 2xx codes, becomes an ErrorInfo with the
				// server's code and message, and no body is read.
				error = new ErrorInfo(conn.getResponseCode(), conn.getResponseMessage());
				return error;
			}

			// Response
			int totalSize = conn.getContentLength();
			inputStream = conn.getInputStream();
			arrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			int bytesRead;
			long totalRead = 0;

			while((bytesRead = inputStream.read(buffer)) != -1) {
				// Cancellation is checked between 4 KB reads and ends the task with a null result
				// and no body.
				if (isCancelled()) {
					inputStream.close();
					return error = null; // Cancelado
				}

				totalRead += bytesRead;
				if (totalSize > 0) {
					int progress = (int) (totalRead * 100 / totalSize);
					publishProgress(progress);
				}
				arrayOutputStream.write(buffer, 0, bytesRead);
			}

			responseBody = arrayOutputStream.toByteArray();
			error = null;
		} catch(Exception e) {
			// Any exception, including a malformed URL or a timeout, is reported with code -1 and
			// the exception's message.
			error = new ErrorInfo(-1, e.getMessage());
			return error;
		} finally {
			try {
				if (arrayOutputStream != null) arrayOutputStream.close();
				if (inputStream != null) inputStream.close();
			} catch(IOException e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return error;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onPostExecute(Object result) {
		if (listener != null) {
			PhotoLoaderOwner l = (PhotoLoaderOwner)listener;
			if (responseBody != null) {
				try {
					l.imageLoader.bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				} catch (Exception e) {
					if (Logger.DEBUG)
						Logger.print(Log.DEBUG, "CAM", "Error", e);
				}
			}
			// Imagen de error si no se pudo decodificar
			ImageLoader loader = l.imageLoader;
			// The error bitmap is decoded on first need and shared by every loader through a
			// static field; loading is cleared only after the callback has run.
			if (loader.bitmap == null) {
				if (ImageLoader.errorBitmap == null)
					ImageLoader.errorBitmap = BitmapFactory.decodeResource(RadarApp.getAppContext().getResources(), R.drawable.camera_error);
				loader.bitmap = ImageLoader.errorBitmap;
			}
			if (l.callback != null)
				l.callback.onLoaded(l.result);
			l.imageLoader.loading = false;
		}
	}
}
