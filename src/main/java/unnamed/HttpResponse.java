package unnamed;

import core.otFoundation.text.otEncoding;

/**
 * A response whose body may come from a stream or a buffer; once read, the body is cached and the
 * stream is not read again.
 */
public final class HttpResponse extends DisposableBase {

    /**
     * The response headers
     */
    public ValueBag headers = new ValueBag();

    /**
     * The HTTP status code for the response
     */
    public int statusCode;

    /**
     * The body buffer
     */
    public ByteStore2 bodyBuffer;

    /**
     * The stream
     */
    public DisposableBase stream;

    /**
     * Constructor
     * @param stream the body stream, if a stream is available
     * @param code the response code
     */
    public HttpResponse(final SeekableFile stream, final int code) {
        this.statusCode = code;
        this.bodyBuffer = null;
        this.stream = (DisposableBase) stream;
    }

    /**
     * Gets the entire body of the response. This will buffer the entire response.
     * @return the body as a data store
     */
    public final ByteStore readBody() {
        ByteStore result;

        // Check for a buffer
        boolean bufDone = (bodyBuffer != null);
        if (bufDone) { result = bodyBuffer; }
        else {

            // Check for a stream
            bufDone = (this.stream == null);
            if (bufDone) { result = null; }
            else {

                // Build a buffer from the stream
                byte[] buffer = new byte[4096];
                ByteStore2 bs = new ByteStore2(0);
                while (true) {
                    int read = ((SeekableFile) stream).Read(buffer, 0, buffer.length);
                    // A read of zero or less ends the body; the partial buffer is cached only at
                    // this point, so an exception during reading leaves nothing cached.
                    if (read <= 0) {
                        result = bs;
                        bodyBuffer = bs;
                        break;
                    }
                    bs.appendBytes(buffer, 0, read);
                }
            }
        }
        return result;
    }

    /**
     * Reads the response body as a JSON node
     * @return the JSON node for the response
     */
    public final JsonValueNode getJson() {
        String body = this.readString();
        return (body != null) ? JsonParser.parse(body) : null;
    }

    /**
     * Clear up the http response
     * @param disposing true if disposing managed objects
     */
    @Override
    public final void Dispose(boolean disposing) {
        // The buffer is cleared only when a stream existed, so a response without a stream keeps
        // its buffer.
        if (disposing) {
            DisposableHandle2 ds = this.stream;
            if (ds != null) {
                ds.Dispose();
                this.stream = null;
                this.bodyBuffer = null;
            }
        }
    }

    /**
     * Gets the response as a UTF8 string
     * @return a string. Can return null if there is no body available
     */
    public final String readString() {
        ByteStore body =  this.readBody();
        return (body != null) ? otEncoding.Utf8().GetString(body) : null;
    }

    /**
     * Assigns all values
     * @param source the response to copy
     */
    public final void copyFrom(HttpResponse source) {
        this.statusCode = source.statusCode;
        // Reading the source body buffers it in the source; the copy gets a fresh stream over
        // those bytes and shares the header bag.
        ByteStore buf = source.readBody();
        if (buf != null) {
            ByteStore2 bytes = (ByteStore2) buf;
            this.stream = new ManifestInputReader(bytes.bytes, bytes.length, false);
        }
        this.headers = source.headers;
    }

    /**
     * Gets whether the HTTP request resulted in a success
     * @return true if the request succeeded
     */
    public final boolean isSuccess() {
        // Only 2xx codes count as success; redirects do not.
        return (200 <= statusCode && statusCode <= 299);
    }

}
