package unnamed;

import core.otFoundation.text.otEncoding;

/**
 * A JSON request body, encoded as UTF-8.
 */
public final class JsonBody extends ComparableObject implements TitledLocator {
	public final String body;
	public final String contentType;
	
	/**
	 * The content type is fixed; callers cannot choose another media type.
	 */
	public JsonBody(String body) {
		this.body = body;
		this.contentType = "application/json";
	}
	
	/**
	 * Creates a {@link JsonBody} from a {@link JsonObjectWrapper}.
	 * @param value The object to encode.
	 * @return The new instance of this class.
	 */
	public static JsonBody fromValue(JsonObjectWrapper value) {
		return new JsonBody(value.json.toString());
	}
	
	@Override
	public final ByteStore getBytes() {
		// The text is encoded as UTF-8 on every call, so the bytes always match the body string,
		// even if it is not valid JSON.
		return otEncoding.Utf8().GetBytes(this.body);
	}
	
	@Override
	public final String getContentType() { return this.contentType; }
}
