/*
 * Wraps a message's JSON data, reports whether it was read, and records a read level both locally
 * and by posting a signed metrics request through its sender.
 */
package unnamed;

public final class ReadableMessage extends ComparableObject implements MarkerInterface {
    public JsonObjectWrapper data;
    public TaggedObject sender;

    public final String getId() {
        return this.data.getString("id");
    }

    public final boolean isRead() {
        return this.data.getLong("read") > 0;
    }

    public final void markRead(int i) {
        // The stored level only rises: with stored 2, markRead(1) keeps 2 but still reports level
        // 1. With no device the report is skipped.
        if (this.data.getLong("read") < i) {
            this.data.putInt(i, "read");
        }
        String id = getId();
        DeviceRegistry registry = ((DeviceRegistry) this.sender);
        if (registry.getDevice() == null) return;

        JsonObjectWrapper request = new JsonObjectWrapper();
        request.putString("install_id", ((InstallInfo) registry.getDevice()).installId);
        request.putString("message_id", id);

        JsonObjectWrapper metrics = new JsonObjectWrapper();
        metrics.putLong(i, "read_level");

        request.putObject("metrics", metrics);

        JsonBody body = new JsonBody(request.json.toString());
        registry.postSigned(HttpMethod.POST, "metrics.php", body, new ObjectFactory2(21));
    }
}
