/*
 * Reads the rest of a seekable stream as UTF-8 text, parses it as JSON and builds a ProgressRecord
 * from four parts: the "products" id array, the "subscriptions" array (parsed only when
 * FeatureFlags.enabled), the ISO-8601 "generated" date and the "account" id. parseIdArray is the
 * shared helper that turns an array of objects carrying an "id" field into a list of Longs. The
 * record's endTime set ends up as the union of the product ids and the product ids of every parsed
 * subscription.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

import java.util.Iterator;

public class AccountParser extends ComparableObject {
    /**
     * Returns null when the response is null or holds no array under key, so callers can tell a
     * missing array from an empty one. Elements for which getObjectAt returns null are skipped:
     * three elements whose middle one yields null give a list of just two ids.
     */
    public static ObjectList2 parseIdArray(String key, JsonObjectWrapper response) {
        JsonArrayList array = response == null ? null : response.getArray(key);
        if (array == null) {
            return null;
        }
        ObjectList2 result = new ObjectList2(Long.class);
        for (int i = 0; i < array.array.length(); i++) {
            JsonObjectWrapper ob = array.getObjectAt(i);
            if (ob != null) {
                result.addItem(Long.valueOf(ob.getLong("id")));
            }
        }
        return result;
    }

    public static ProgressRecord parseAccount(SeekableFile fileStream) {
        DisposableWrapper reader = new DisposableWrapper(fileStream, otEncoding.Utf8(), false);
        String data;
        try {
            // read the rest of the stream from the current position
            SeekableFile stream = (SeekableFile) reader.wrapped;
            // The length is measured from the current position, not from zero. For example,
            // position 10 in a 110-byte stream gives a 100-byte array.
            int position = stream.Tell();
            int length = stream.Length() - position;
            byte[] bytes = new byte[length];
            int count = stream.Read(bytes, 0, length);
            // Read may return fewer bytes than requested, so count rather than length bounds the
            // buffer that gets decoded.
            ByteArrayBuffer buffer = new ByteArrayBuffer(bytes, count, false);
            data = reader.encoding.GetString(buffer);
        } finally {
            // Runs in finally, so the reader is disposed even when reading or decoding throws.
            reader.Dispose();
        }
        JsonObjectWrapper json = (JsonObjectWrapper) ComparableObject.asType(JsonParser.parse(data), JsonObjectWrapper.class);
        // A null json reaches parseIdArray, which returns null.
        ObjectList2 productList = parseIdArray("products", json);
        // A missing "products" array rejects the whole account with null, even when the other
        // fields are present.
        if (productList == null) {
            return null;
        }
        // A set, so duplicate product ids collapse to one.
        ObjectSet products = new ObjectSet(new Long[0]);
        Iterator it = productList.items.iterator();
        while (it.hasNext()) {
            Long id = (Long) it.next();
            products.add(id);
        }
        ObjectList2 subscriptions = new ObjectList2(Subscription2.class);
        // When the flag is off, range stays an empty list. The loop checks subList for null on
        // each pass, so a missing array gives zero iterations, and bodies or parse results that
        // are null are skipped.
        if (FeatureFlags.enabled) {
            JsonArrayList subList = json.getArray("subscriptions");
            for (int i = 0; subList != null && i < subList.array.length(); i++) {
                JsonObjectWrapper body = subList.getObjectAt(i);
                Subscription2 subscription = body == null ? null : Subscription2.parse(body);
                if (subscription != null) {
                    subscriptions.addItem(subscription);
                }
            }
        }
        String generated = json.getString("generated");
        // An absent "generated" field leaves status null, and a missing account object gives an id
        // of 0.
        CalendarDate date = generated != null ? CalendarDate.parseIso8601(generated) : null;
        JsonObjectWrapper account = json.getObject("account");
        long accountID = account != null ? account.getLong("id") : 0L;
        ProgressRecord result = new ProgressRecord();
        // Field names do not match their contents here: startTime holds products, status the date,
        // range the subscriptions and duration the account id.
        result.startTime = products;
        result.status = date;
        result.range = subscriptions;
        result.duration = accountID;
        // endTime is a separate set, so adding subscription ids leaves startTime unchanged. For
        // example, products {1,2} and one subscription with {2,5} give endTime {1,2,5}.
        result.endTime = new ObjectSet(new Long[0]);
        Iterator it2 = result.startTime.set.iterator();
        while (it2.hasNext()) {
            Long v = (Long) it2.next();
            result.endTime.add(v);
        }
        Iterator it3 = result.range.items.iterator();
        while (it3.hasNext()) {
            Subscription2 s = (Subscription2) it3.next();
            Iterator it4 = s.productIds.set.iterator();
            while (it4.hasNext()) {
                Long v2 = (Long) it4.next();
                result.endTime.add(v2);
            }
        }
        return result;
    }
}
