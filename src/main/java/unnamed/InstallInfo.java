/*
 * Holds one install record and serialises it as a JSON object with install_id, metadata, a
 * one-element programs array, and funnels and channels arrays.
 */
package unnamed;

public final class InstallInfo extends ComparableObject implements DataMarker {
	public String installId;
	public JsonObjectWrapper metadata;
	public JsonObjectWrapper programs;
	public TypedMap funnels;
	public TypedMap channels;

	@Override
	public final JsonValueNode ToJsonValue() {
		ObjectFactory2 abJsonArray = new ObjectFactory2(19);
		JsonObjectWrapper abJsonObject = new JsonObjectWrapper();
		abJsonObject.putString("install_id", installId);
		abJsonObject.putObject("metadata", metadata);
		JsonArrayList abJsonArray2 = new JsonArrayList();
		// programs is a single object, so it is wrapped as the only element of its array.
		abJsonArray2.addObject(programs);
		abJsonObject.putArray("programs", abJsonArray2);
		// The same converter is reused with a different id key for funnels and channels, and its
		// result must be a JsonArrayList or the cast throws.
		abJsonArray2 = (JsonArrayList) abJsonArray.invoke("funnel_id", funnels);
		abJsonObject.putArray("funnels", abJsonArray2);
		abJsonArray2 = (JsonArrayList) abJsonArray.invoke("channel_id", channels);
		abJsonObject.putArray("channels", abJsonArray2);
		return abJsonObject;
	}
}
