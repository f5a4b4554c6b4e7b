/*
 * Reads settings through a source that hasEntry and resolvePath cast to JsonObjectWrapper, so a
 * source of any other non-null type throws ClassCastException there. resolvePath returns values
 * decoded through KeyConverter and trimmed. queryDevotionalSupport posts a request, and
 * sanitizeValue rebuilds the JSON reply recursively, applying the same decode and trim to type 2
 * scalars.
 */
package unnamed;

/**
 * Settings read through a source that is used as a JsonObjectWrapper; sources with files or
 * documents override their access.
 */
public abstract class SourceBackedSettings extends BaseRecord {
    public final Listener source;

    public SourceBackedSettings(Listener source) {
        this.source = source;
    }

    // A JSON source holds no files or documents; the archive and book sources override these.
    public SeekableFile OpenFile(String path) {
        return null;
    }

    public DatabaseStore getDocument(String path) {
        return null;
    }

    public boolean hasEntry(String path) {
        // A null source means no entries, not an exception.
        return this.source != null && ((JsonObjectWrapper) this.source).json.has(path);
    }

    public String resolvePath(String path) {
        String valueObj = ((JsonObjectWrapper) this.source) == null ? null : ((JsonObjectWrapper) this.source).getString(path);
        // Null and empty values are returned unchanged; only non-empty values are decoded and
        // trimmed. For example, "  abc  " that decodes unchanged comes back as "abc".
        if (OtString.isNullOrEmpty(valueObj)) {
            return valueObj;
        }
        String converted = KeyConverter.decode(valueObj, null);
        MutableText mutable = new MutableText(converted);
        mutable.trimWhitespace();
        return mutable.buffer.toString();
    }

    /**
     * Builds a form body with device parameters and a supportsDevotionalPlans parameter, signs it
     * as a POST to url, and sends it synchronously, blocking the caller until the reply arrives.
     * The response is disposed in finally, so it is released even when getJson or sanitizing
     * throws.
     */
    public static JsonValueNode queryDevotionalSupport(OtString url) {
        FormBodyBuilder builder = new FormBodyBuilder(false);
        builder.addDeviceParams();
        builder.addStringParam("1", "supportsDevotionalPlans");
        ApiClient client = new ApiClient();
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url.value, 0);
        request.applyRequest(builder);
        HttpResponse response = client.sendSync(request, CancelToken.INSTANCE);
        try {
            return sanitizeValue(response.getJson());
        } finally {
            response.Dispose();
        }
    }

    /**
     * Objects and arrays are rebuilt with only their non-null sanitized children, and an empty
     * container is still returned. Type 2 scalars are decoded and trimmed, and types 3, 5 and 6
     * pass through. Any other value returns null. For example, an object whose only member has
     * another scalar type comes back as an empty object, not null.
     */
    public static JsonValueNode sanitizeValue(JsonValueNode value) {
        // Shared index; only one of the two container loops runs for a given value.
        int i = 0;
        JsonObjectWrapper jsonObject = BaseRecord.asType(value, JsonObjectWrapper.class);
        if (jsonObject != null) {
            ObjectList names = jsonObject.keys();
            JsonObjectWrapper sanitized = new JsonObjectWrapper();
            while (i < names.items.size()) {
                OtString key = (OtString) names.getItem(i);
                JsonValueNode sanitizedValue = sanitizeValue(jsonObject.getValue(key.value));
                if (sanitizedValue != null) {
                    sanitized.putValue(key.value, sanitizedValue);
                }
                i++;
            }
            return sanitized;
        }
        JsonArrayList array = BaseRecord.asType(value, JsonArrayList.class);
        if (array != null) {
            JsonArrayList sanitizedArray = new JsonArrayList();
            while (i < array.array.length()) {
                JsonValueNode sanitizedValue = sanitizeValue(array.getValueAt(i));
                if (sanitizedValue != null) {
                    sanitizedArray.addValue(sanitizedValue);
                }
                i++;
            }
            return sanitizedArray;
        }
        JsonScalarValue scalar = BaseRecord.asType(value, JsonScalarValue.class);
        if (scalar != null) {
            switch (scalar.getValueType()) {
                case 2:
                    String converted = KeyConverter.decode(JsonValueConverter.toStringValue(scalar.value), null);
                    MutableText mutable = new MutableText(converted);
                    mutable.trimWhitespace();
                    return new JsonScalarValue(mutable.buffer.toString());
                case 3:
                case 5:
                case 6:
                    return scalar;
            }
        }
        return null;
    }
}
