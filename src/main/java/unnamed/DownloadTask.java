package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a request into a temporary file, retrying once after refreshing the access token when
 * the server reports an expired token.
 */
public class DownloadTask extends DocumentFileDownloadTask
{
	@Override
	public final FileEntry2 downloadToTempFile(CancelToken cancel, DocumentDownloadTask task)
	{
		// create temporary output file
		StorageFolder tempFolder = AppServices.getAppData().GetTemporaryFolder();
		FileEntry2 file = ((FileDirectory) tempFolder).openFile(2, AppServices.createUniqueId());
		if (file == null) {
			throw new otException("Could not create output file.");
		}

		int method = this.request.mode;

		// Each pass clears retry unless an expired-token response triggers a refresh, so the loop
		// runs at most twice while canRefresh is cleared by the refresh callback.
		AtomicBoolean retry = new AtomicBoolean(true);
		AtomicBoolean canRefresh = new AtomicBoolean(true);
		// One permit: the first pass takes it, and the second pass blocks on acquire until the
		// refresh callback releases it.
		Semaphore refreshWaiter = new Semaphore(1);

		HttpURLConnection connection = null;

		while (true)
		{
			if (!retry.get()) {
				break;
			}

			try
			{
				// A cancelled task skips the request but still clears retry below, so the loop
				// exits and the file is returned as is.
				if (!cancel.cancelled.get())
				{
					// wait while a token refresh is pending
					refreshWaiter.acquire();

					// make HTTP connection
					connection = (HttpURLConnection) new URL(this.request.host).openConnection();

					// write request method and headers
					// also adds POST body to connection, if applicable
					configureRequest(connection);

					// save file to local storage
					writeResponseToFile(connection, file, task);
				}

				// no exception occurred, not retrying
				// this will exit at bottom of loop
				retry.set(false);
			}
			catch (InterruptedException e)
			{
				// An interrupted wait ends the download; the partial file is discarded and null is
				// returned.
				retry.set(false);
				if (file != null) {
					file.exists();
					file = null;
				}
			}
			catch (IOException e)
			{
				// if download was cancelled, refreshing is not allowed,
				// or the error is not an expired token, exit the loop
				if (cancel.cancelled.get()
				|| (!canRefresh.get())
				||  (method != 1)
				||  !isTokenExpiredResponse(connection))
				{
					retry.set(false); // stop retrying
					if (file != null) {
						file.exists(); // dispose file entry
						file = null;
					}
					break;
				}

				otLogger.Instance().LogInfo("Token Auth refresh needed");

				// refresh the access token before trying the request again
				DispatchRunnable runnable = new DispatchRunnable(this, 0, canRefresh, refreshWaiter);
				MelvoVioAccountManager.getInstance().refreshAccessToken(runnable);

			} // end catch IOException

			finally
			{
				// disconnect open HTTP connection
				if (connection != null) {
					// The finally block runs on every pass, so a retry always opens a fresh
					// connection.
					connection.disconnect();
				}
			}
		}

		// Null when the download failed or was interrupted; otherwise the file, even if the
		// request was skipped for cancellation.
		return file;
	}

	public final void configureRequest(HttpURLConnection connection) throws IOException
	{
		// get HTTP request method (GET or POST)
		String method;
		// Every method other than GET is sent as POST.
		if (this.request.authScheme.IsEqual(HttpMethod.GET)) {
			method = "GET";
		} else {
			method = "POST";
		}

		// set request method and header values
		connection.setRequestMethod(method);
		connection.setRequestProperty("Connection", "keep-alive");

		// write headers
		TypedMap headers = this.request.headers.values;
		for (Object key : headers) {
			String headerKey = (String) key;
			String value = (String) headers.getValue(headerKey);
			connection.setRequestProperty(headerKey, value);
		}

		// The body is written here, before the response is read, because writing output after
		// reading the response is not allowed on the connection.
		if (method.contains("POST"))
		{
			TitledLocator body = this.request.request;
			if (body != null)
			{
				// add the POST body
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.getContentType());

				DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
				outStream.write(body.getBytes().toByteArray());
				outStream.flush();
				outStream.close();
			}
		}
	}

	/**
	 * Copies the response body to the file in 32K chunks, reporting progress at most once every 50
	 * ms and once more at the end.
	 */
	public static void writeResponseToFile(HttpURLConnection connection, FileEntry2 file, DocumentDownloadTask task) throws IOException
	{
		OutputStream output = new FileOutputStream(file.file.getAbsolutePath());

		InputStream input = connection.getInputStream();

		// An int count tops out near 2 GB; larger bodies would overflow it.
		int downloaded = 0;          // number of bytes downloaded
		int progressInterval = 50;   // number of milliseconds between updates
		int chunkSize = (1024 * 32); // 32K buffer

		// allocate buffer
		byte[] buffer = new byte[chunkSize];

		// track time of last progress notification
		long lastNotified = System.currentTimeMillis();

		while (true)
		{
			// read from remote file to output buffer
			int read = input.read(buffer);
			if (read == -1) {
				break; // read complete
			}

			// write buffer to local file
			output.write(buffer, 0, read);

			// update progress, if time interval elapsed
			downloaded = downloaded + read;
			// A null task only disables progress reports.
			if (task != null)
			{
				long now = System.currentTimeMillis();
				if ((now - lastNotified) > progressInterval)
				{
					task.reportProgress(downloaded);
					lastNotified = now;
				}
			}
		}

		// update to report final byte count
		if (task != null) {
			// The final report always happens, so callers see the full count even when the last
			// chunk came within the interval.
			task.reportProgress(downloaded);
		}

		// clean up streams
		input.close();
		output.close();
	}

	// returns true if the HTTP error response carries the error code
	// indicating that the auth token needs to be refreshed
	public static boolean isTokenExpiredResponse(HttpURLConnection connection)
	{
		try
		{
			// sanity check, if auth refresh needed, response code is above 400
			if (connection == null) {
				return false;
			}

			int statusCode = connection.getResponseCode();
			// Status 400 itself is treated as not expired; only codes above 400 are examined.
			if (statusCode <= 400) {
				return false;
			}

			// read the response body, as a string
			InputStream inputStream = connection.getErrorStream();
			if (inputStream == null) {
				return false;
			}

			BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;

			while ((inputStr = streamReader.readLine()) != null)
			{
				responseStrBuilder.append(inputStr);
				responseStrBuilder.append("\n");
			}

			// now convert to JSON object, and check for auth error code
			streamReader.close();

			JSONObject json = new JSONObject(responseStrBuilder.toString());

			// A body without errorCode yields -1 and thus false.
			int errorCode = json.optInt("errorCode", -1);
			if (errorCode == 1019) {
				return true;
			}
		}
		catch (IOException e) {
			// return false
		}
		catch (JSONException e) {
			// return false
		}

		return false;
	}

}
