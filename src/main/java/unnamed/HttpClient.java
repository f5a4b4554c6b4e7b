/*
 * Performs blocking HTTP exchanges over HttpURLConnection and returns each reply as an
 * HttpResponse that holds the whole body in memory together with the status code. The constructor
 * builds a User-Agent string once from build info, OS version, locale and device model.
 * sendRequest applies that string along with the request's method, headers and content type and a
 * consent-driven DNT header, writes any body, then reads either the normal or the error stream.
 * sendAsync hands a DeferredTask for the request to a cached thread pool shared by all instances.
 */
package unnamed;

import android.os.Build;

import core.otFoundation.device.otDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient extends ItemBase {
    /**
     * Set once by the constructor and sent as the User-Agent header on each request.
     */
    public final String userAgent;

    /**
     * Shared by every instance. A cached pool starts a new thread when no idle one is free and
     * reuses idle threads, so concurrent sendAsync calls do not queue behind each other.
     */
    public static final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Nothing to release here, because each connection is opened and closed inside its own
     * sendRequest call.
     */
    @Override
    public final void Dispose(boolean releasingManaged) {
    }

    /**
     * Drains the stream to its end in 4 KB reads and returns a reader over all collected bytes. An
     * already exhausted stream gives a zero-length buffer.
     */
    public static ByteArrayStreamReader readBody(InputStream bodyStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while( true ) {
            int b = bodyStream.read( buffer );
            // read returns -1 at end of stream. A non-empty buffer never yields 0 from a
            // conforming stream, so in practice the loop ends only at the end of the stream.
            if( b <= 0 ) {
                break;
            }
            outputStream.write(buffer, 0, b);
        }
        outputStream.flush();
        byte[] responseBytes = outputStream.toByteArray();
        ByteArrayBuffer responseBuffer = new ByteArrayBuffer(responseBytes, responseBytes.length, false);
        ByteArrayStreamReader bufferStream = new ByteArrayStreamReader(responseBuffer);
        return bufferStream;
    }

    /**
     * Blocks the calling thread until the whole reply is read, so it cannot run on Android's main
     * thread. Any Throwable, such as a malformed URL, a refused connection or a failure while
     * closing, is printed and turned into a response with no body and status 400. Such a local
     * failure therefore looks like a server 400 to the caller.
     */
    public final HttpResponse sendRequest(MelvoVioAuthHeaders httpRequest, CancelToken callback) {
        try {
            // host is used as the complete URL, so it must carry the scheme as well as the
            // address.
            URL url = new URL( httpRequest.host );
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            // The auth scheme's name is used as the HTTP method string. A name HttpURLConnection
            // does not accept throws ProtocolException, which ends in the 400 response below.
            urlConnection.setRequestMethod(httpRequest.authScheme.name);
            urlConnection.setAllowUserInteraction(true);
            urlConnection.setInstanceFollowRedirects(true);

            // Output mode and Content-Type are set only when there is a body, and both must be set
            // before connect, where the connection still accepts request properties.
            if (httpRequest.request != null) {
                urlConnection.setDoOutput(true);
                String contentType = httpRequest.request.getContentType();
                urlConnection.setRequestProperty("Content-Type", contentType);
            }

            if (userAgent != null) {
                urlConnection.setRequestProperty("User-Agent", userAgent);
            }

            // setRequestProperty replaces earlier values, so a User-Agent among the request
            // headers overrides the built one. The DNT header set afterwards likewise overrides
            // any DNT the request supplied.
            for (String key : (Iterable<String>) httpRequest.headers.values){
                String value = (String) httpRequest.headers.values.getValue(key);
                urlConnection.setRequestProperty(key, value);
            }

            // Do Not Track header follows the analytics consent state
            urlConnection.setRequestProperty("DNT", ConsentManager.getInstance().getConsentStatus("google_analytics") == 2 ? "0" : "1");


            // Request properties can no longer change after this call. The body is written next,
            // and the response is read only after that.
            urlConnection.connect();

            if (httpRequest.request != null) {
                // The body is written as raw bytes and the stream is closed before the status code
                // is read, so the request is complete when the server answers.
                DataOutputStream outputStream = new DataOutputStream( urlConnection.getOutputStream() );
                byte[] bodyBuffer = httpRequest.request.getBytes().toByteArray();
                outputStream.write( bodyBuffer );
                outputStream.flush();
                outputStream.close();
            }

            // The status is captured before the body is read, so both branches below report it.
            int responseCode = urlConnection.getResponseCode();
            InputStream headerStream = null;
            InputStream inputStream = null;

            ByteArrayOutputStream writeByteBuffer = new ByteArrayOutputStream();

            try {
                // HttpURLConnection throws IOException here for status 400 and above, which moves
                // control to the catch block so the error stream's body is returned instead.
                headerStream = urlConnection.getInputStream();
                ByteArrayStreamReader bufferStream = readBody(headerStream);
                HttpResponse httpResponse = new HttpResponse(bufferStream, responseCode);

                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                for (String headerName : headers.keySet()) {
                    // Only the first value of each header name is kept, so later values of a
                    // repeated header are dropped.
                    String headerValue = headers.get(headerName).get(0);
                    httpResponse.headers.putValue(headerName, headerValue);
                }

                return httpResponse;
            } catch (IOException ex) {
                // Error replies carry only the body and status; their headers are not copied into
                // the response.
                inputStream = urlConnection.getErrorStream();
                ByteArrayStreamReader bufferStream = readBody(inputStream);
                HttpResponse httpResponse = new HttpResponse(bufferStream, responseCode);
                return httpResponse;
            } finally {
                // The finally block runs after the return value is built. A close that throws here
                // is caught by the outer handler, which replaces the already read reply with the
                // 400 response.
                if (headerStream != null) {
                    headerStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                writeByteBuffer.close();
                urlConnection.disconnect();
            }
        }
        catch( Throwable ex ) {
            ex.printStackTrace();
            return new HttpResponse( null, 400 );
        }
    }

    /**
     * Sends the request on the shared pool and hands the response to callback.
     */
    public final void sendAsync(Object request, CancelToken cancelToken, Callback callback) {
        // Returns at once. The kind 0, this client, the request, the token and the callback all
        // travel in the DeferredTask.
        threadPool.execute(new DeferredTask(0, this, request, cancelToken, callback));
    }

    /**
     * Builds the User-Agent as Android/<build version> platformId/<os version>
     * osVersion/<Build.VERSION.RELEASE> language/<locale> model/<Build.MODEL>. The model part is
     * left out entirely when Build.MODEL is null or empty.
     */
    public HttpClient() {
        StringBuilder ua = new StringBuilder();
        ua.append("Android/").append(new BuildInfo().version.value);
        ua.append(" platformId/").append(otDevice.getInstance().getOsVersion());
        ua.append(" osVersion/");
        otDevice.getInstance().getOsRelease();
        ua.append(Build.VERSION.RELEASE);
        ua.append(" language/").append(otDevice.getInstance().getLocale());
        otDevice.getInstance().getDeviceModel();
        String model = Build.MODEL;
        if (model != null && !model.isEmpty()) {
            ua.append(" model/").append(model);
        }
        userAgent = ua.toString();
    }
}
