/*
 * Talks to the sync server for one managed data set over synchronous authenticated HTTP calls and
 * keeps the latest answers in its fields. fetchManagedData queries sync status and fills
 * systemStatus, minSyncVersion, serverUpdateCount and masterSequence; getCustomer fetches and
 * caches the customer user_id; releaseLock asks the server to drop the sync lock. Failed responses
 * go through handleErrorResponse, which maps the HTTP status to errorCode and statusMessage.
 * parseSyncable turns one syncable JSON object into a PropertyBag or records an error. Every
 * response is disposed in a finally block, so it is released even when parsing throws.
 */
package unnamed;

import android.os.Build;

import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.ArrayList;

public final class ManagedDataSync extends BaseRecord implements SeekableTarget {

    /**
     * Always carries the "managed_" prefix added by the constructor, e.g. "notes" becomes
     * "managed_notes"; the prefix is stripped again to look up the master sequence number.
     */
    public final OtString dataSetName;
    public JsonObjectWrapper cachedRoot;
    /**
     * Cached by getCustomer; null or a value of 0 makes the next call query the server.
     */
    public LongValue customer;
    public OtString statusMessage;
    public int errorCode;
    /**
     * Starts at 12303 and is reset to it at each fetch; the server's system_status string replaces
     * it only for "online", "offline" and "customer-locked", and a 503 response sets 12298, the
     * same value as "offline".
     */
    public int systemStatus;
    public int minSyncVersion;
    public OtString buildInfo;
    /**
     * Stays -1 until a fetch finds this data set's sequence number; fetchManagedData reports
     * success by whether it changed.
     */
    public long masterSequence;
    public int retryCount;
    public long serverUpdateCount;
    public final ApiClient httpClient;

    public ManagedDataSync(OtString dataSetName) {
        super();
        this.cachedRoot = null;
        this.dataSetName = OtString.format("managed_%1$s", dataSetName.value);
        this.masterSequence = -1L;
        this.customer = null;
        this.errorCode = 0;
        this.statusMessage =  null;
        this.systemStatus = 12303;
        this.minSyncVersion = 0;
        this.buildInfo = null;
        MelvoVioAccountManager.getInstance().addListener(this);
        this.httpClient = new ApiClient();
    }

    /**
     * Returns the cached customer, or asks the sync status endpoint without locking and reads
     * customer.user_id from the JSON reply. A missing customer object yields -1, and any negative
     * id leaves the cache as it was, so the method can still return null; a failed response is
     * recorded through handleErrorResponse.
     */
    public final LongValue getCustomer() {
        LongValue longValue = this.customer;
        if (longValue == null || longValue.value == 0L) {
            MutableText buffer = new MutableText(UrlBuilder2.getSyncStatusUrl());
            buffer.appendString("&do_not_lock=true");
            buffer.appendString("&sync_client_protocol_version=");
            buffer.appendInt(getProtocolVersion());
            MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.GET, buffer.buffer.toString(), 1);
            HttpResponse HttpSendSync = this.httpClient.sendSync(request, CancelToken.INSTANCE);
            try {
                JsonObjectWrapper root = BaseRecord.asType(HttpSendSync.getJson(), JsonObjectWrapper.class);
                if (root != null && HttpSendSync.isSuccess()) {
                    JsonObjectWrapper customerObject = root.getObject("customer");
                    long userId;
                    if (customerObject == null) {
                        userId = -1L;
                    } else {
                        userId = customerObject.getLong("user_id");
                    }
                    if (userId >= 0L) {
                        this.customer = new LongValue(userId);
                    }
                } else {
                    handleErrorResponse(HttpSendSync);
                }
            } finally {
                HttpSendSync.Dispose();
            }
        }
        return this.customer;
    }

    /**
     * Builds a ServerMessage from the "type" and "message" strings, or returns null when either is
     * missing.
     */
    public static ServerMessage parseErrorMessage(JsonObjectWrapper jsonObjectWrapper) {
        String typeText = jsonObjectWrapper.getString("type");
        String messageText = jsonObjectWrapper.getString("message");
        if (typeText != null && messageText != null) {
            ServerMessage serverMessage = new ServerMessage();
            OtString type = new OtString(typeText);
            if (serverMessage.type != type) {
                serverMessage.type = type;
            }
            OtString message = new OtString(messageText);
            if (serverMessage.message != message) {
                serverMessage.message = message;
            }
            return serverMessage;
        }
        return null;
    }

    public final boolean fetchManagedData(long updateCount, boolean doNotLock) {
        // These three are cleared first, so values from an earlier call never survive a failed
        // one.
        this.masterSequence = -1L;
        this.systemStatus = 12303;
        this.serverUpdateCount = 0L;
        MutableText buffer = new MutableText(UrlBuilder2.getSyncStatusUrl());
        if (doNotLock) {
            buffer.appendString("&do_not_lock=true");
        }
        buffer.appendString("&managed_data_set=");
        buffer.appendOTString(this.dataSetName);
        // Passing -1 omits the update count. Example: data set "managed_notes" with count 42
        // appends "&update_count=managed_notes:42".
        if (updateCount != -1L) {
            buffer.appendString("&update_count=");
            buffer.appendOTString(this.dataSetName);
            buffer.appendString(":");
            buffer.appendLong(updateCount);
        }
        buffer.appendString("&sync_client_protocol_version=");
        buffer.appendInt(getProtocolVersion());
        buffer.appendString("&reader_version=");
        buffer.appendOTString(getReaderVersion());
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.GET, buffer.buffer.toString(), 1);
        ApiClient apiClient = this.httpClient;
        CancelToken cancellationToken = CancelToken.INSTANCE;
        HttpResponse HttpSendSync = apiClient.sendSync(request, cancellationToken);
        try {
            JsonObjectWrapper asType = BaseRecord.asType(HttpSendSync.getJson(), JsonObjectWrapper.class);
            if (asType != null && HttpSendSync.isSuccess()) {
                JsonObjectWrapper object = asType.getObject("customer");
                JsonObjectWrapper object2 = asType.getObject("server");
                if (object2 != null) {
                    OtString otString = new OtString(object2.getString("system_status"));
                    if (otString.equalsWithCase("online", true)) {
                        this.systemStatus = 12289;
                    } else if (otString.equalsWithCase("offline", true)) {
                        this.systemStatus =  12298;
                    } else if (otString.equalsWithCase("customer-locked", true)) {
                        this.systemStatus = 12299;
                    }
                    // A missing min_sync_version keeps the value from an earlier call, unlike the
                    // fields reset above.
                    JsonScalarValue minSyncVersionValue = BaseRecord.asType(object2.getValue("min_sync_version"), JsonScalarValue.class);
                    if (minSyncVersionValue != null) {
                        this.minSyncVersion = minSyncVersionValue.intValue();
                    }
                    // For "managed_notes" the key is "managed_notes_update_count".
                    JsonScalarValue updateCountValue = BaseRecord.asType(object2.getValue(String.format("%1$s_update_count", this.dataSetName.value)), JsonScalarValue.class);
                    if (updateCountValue != null) {
                        this.serverUpdateCount = JsonValueConverter.toLong(updateCountValue.value);
                    }
                }
                if (object != null) {
                    JsonObjectWrapper object3 = object.getObject("master_sequence_numbers");
                    // The per-set sequence number is keyed without the prefix, so "managed_notes"
                    // is looked up as "notes" under customer.master_sequence_numbers.
                    MutableText buffer2 = MutableText.fromOTString(this.dataSetName);
                    buffer2.replaceAll2("managed_", "", false);
                    JsonScalarValue valueJsonScalarValue;
                    if (object3 == null) {
                        valueJsonScalarValue = null;
                    } else {
                        valueJsonScalarValue = BaseRecord.asType(object3.getValue(buffer2.buffer.toString()), JsonScalarValue.class);
                    }
                    if (valueJsonScalarValue != null) {
                        this.masterSequence = JsonValueConverter.toLong(valueJsonScalarValue.value);
                    }
                }
            } else {
                handleErrorResponse(HttpSendSync);
                // A 401 also posts HTTPAuthenticationFailed, after the error code has been set to
                // 27.
                if (HttpSendSync.statusCode == 401) {
                    otNotificationCenter.Instance().PostNotification(this, "HTTPAuthenticationFailed");
                }
            }
        } finally {
            HttpSendSync.Dispose();
        }
        // True only when the sequence number was found, even if the server block was parsed.
        return this.masterSequence != -1L;
    }

    /**
     * Signed-in clients report protocol 6, others 4; all three requests built here send this
     * value.
     */
    public static int getProtocolVersion() {
        if (MelvoVioAccountManager.getInstance().isSignedIn()) {
            return 6;
        }
        return 4;
    }

    /**
     * Built once and cached in buildInfo: the build identifier, "_", the build version, "_OS_" and
     * the Android release string, URL-escaped as a whole.
     */
    public final OtString getReaderVersion() {
        if (this.buildInfo == null) {
            MutableText buffer = new MutableText();
            otDevice instance = otDevice.Instance();
            otApplication instance2 = otApplication.Instance();
            BuildInfo GetBuildId = instance2.GetBuildId();
            buffer.appendOTString(instance2.GetBuildIdentifier());
            buffer.appendString("_");
            buffer.appendOTString(GetBuildId.version);
            buffer.appendString("_OS_");
            instance.getPlatformName();
            buffer.appendString(Build.VERSION.RELEASE);
            MutableText EscapeUrlString = StringUtil.escapeUrl(buffer);
            this.buildInfo = new OtString(EscapeUrlString);
        }
        return this.buildInfo;
    }

    /**
     * Sends a PUT to the release_lock path with this device's id, the data set and the protocol
     * version, and reports only whether the server answered with success; no error code is
     * recorded.
     */
    public final boolean releaseLock() {
        MutableText stringBuffer = new MutableText(UrlBuilder2.buildUrl("sync.", "readerapp.example", "/syncables/release_lock", String.format("%1$sdevice_id=%2$s", "?", otDevice.Instance().getDeviceId())));
        stringBuffer.appendString("&managed_data_set=");
        stringBuffer.appendOTString(this.dataSetName);
        stringBuffer.appendString("&sync_client_protocol_version=");
        stringBuffer.appendInt(getProtocolVersion());
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.PUT, stringBuffer.buffer.toString(), 1);
        HttpResponse HttpSendSync = this.httpClient.sendSync(request, CancelToken.INSTANCE);
        try {
            return HttpSendSync.isSuccess();
        } finally {
            HttpSendSync.Dispose();
        }
    }

    /**
     * Also clears statusMessage, so a message only survives when set after this call, as
     * handleErrorResponse does for 503.
     */
    public final void setError(int errorCode) {
        this.statusMessage =  null;
        this.errorCode = errorCode;
    }

    public final void handleErrorResponse(HttpResponse httpResponse) {
        int statusCode = httpResponse.statusCode;
        // Maps 2xx to 0, 404 to 25, 401 to 27, 500 to 28, 503 to 30 and anything else to 23.
        setError(statusCode >= 200 && statusCode <= 299 ? 0 : statusCode == 404 ? 25 : statusCode == 401 ? 27 : statusCode == 500 ? 28 : statusCode == 503 ? 30 : 23);
        // A 503 also sets systemStatus to 12298 and copies system_status_message from the body
        // when present.
        if (httpResponse.statusCode == 503) {
            this.systemStatus = 12298;
            JsonObjectWrapper json = BaseRecord.asType(httpResponse.getJson(), JsonObjectWrapper.class);
            String message;
            if (json == null) {
                message = null;
            } else {
                message = json.getString("system_status_message");
            }
            if (message != null) {
                this.statusMessage =  new OtString(message);
            }
        }
    }

    @Override
    public final void seekTo(long j) {
        this.customer = null;
    }

    /**
     * Reads id, table_name, table_version and sequence_number into lowestId, name, version and
     * highestId, then copies the datum fields. All four must be present, otherwise error 4106 is
     * set and null returned; an id of -1 gives error 4099 and null.
     */
    public final PropertyBag parseSyncable(JsonObjectWrapper jsonObjectWrapper) {
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.revision = jsonObjectWrapper.getLong("deleted");
        JsonScalarValue asType = BaseRecord.asType(jsonObjectWrapper.getValue("id"), JsonScalarValue.class);
        int hasId;
        if (asType != null) {
            propertyBag.lowestId = JsonValueConverter.toLong(asType.value);
            hasId = 1;
        } else {
            hasId = 0;
        }
        asType = BaseRecord.asType(jsonObjectWrapper.getValue("table_name"), JsonScalarValue.class);
        int hasTableName;
        if (asType != null) {
            propertyBag.name = JsonValueConverter.toStringValue(asType.value);
            hasTableName = 1;
        } else {
            hasTableName = 0;
        }
        asType = BaseRecord.asType(jsonObjectWrapper.getValue("table_version"), JsonScalarValue.class);
        int hasTableVersion;
        if (asType != null) {
            propertyBag.version = asType.intValue();
            hasTableVersion = 1;
        } else {
            hasTableVersion = 0;
        }
        asType = BaseRecord.asType(jsonObjectWrapper.getValue("sequence_number"), JsonScalarValue.class);
        int hasSequenceNumber;
        if (asType != null) {
            propertyBag.highestId = JsonValueConverter.toLong(asType.value);
            hasSequenceNumber = 1;
        } else {
            hasSequenceNumber = 0;
        }
        JsonObjectWrapper object = jsonObjectWrapper.getObject("datum");
        if (object != null) {
            // The datum's client_id is stored under the key "id"; putLong takes the value before
            // the key, unlike putString.
            asType = BaseRecord.asType(object.getValue("client_id"), JsonScalarValue.class);
            if (asType != null) {
                propertyBag.putLong(JsonValueConverter.toLong(asType.value), "id");
            }
            // When the top-level id is missing, syncable_item_id stands in for it and still counts
            // toward the required fields.
            if (hasId == 0) {
                asType = BaseRecord.asType(object.getValue("syncable_item_id"), JsonScalarValue.class);
                if (asType != null) {
                    propertyBag.lowestId = JsonValueConverter.toLong(asType.value);
                    hasId = 1;
                }
            }
            // Every other datum key except client_id, syncable_item_id, customer_id and id is
            // copied by its JSON value type.
            for (OtString otString : (ArrayList<OtString>) object.keys().items) {
                if (!otString.equalsWithCase("client_id", true) && !otString.equalsWithCase("syncable_item_id", true) && !otString.equalsWithCase("customer_id", true) && !otString.equalsWithCase("id", true)) {
                    String asUtf8String = otString.value;
                    JsonScalarValue fieldValue = BaseRecord.asType(object.getValue(asUtf8String), JsonScalarValue.class);
                    String string = object.getString(asUtf8String);
                    if (new OtString(string).value.length() == 0 && otString.equalsWithCase("name", false)) {
                        StringResources.localize("name_cannot_be_empty");
                    }
                    // A non-scalar value leaves fieldValue null and is skipped.
                    if (fieldValue == null) {
                        continue;
                    }
                    int valueType = fieldValue.getValueType();
                    Object rawValue = fieldValue.value;
                    // Type 2 is stored as a string, 3 as a double, 4 as null and 5 or 6 as a long;
                    // other types are dropped.
                    switch (valueType) {
                        case 2:
                            propertyBag.putString(asUtf8String, JsonValueConverter.toStringValue(rawValue));
                            break;
                        case 3:
                            propertyBag.putDouble(asUtf8String, JsonValueConverter.toDouble(rawValue));
                            break;
                        case 4:
                            propertyBag.putNull(asUtf8String);
                            break;
                        case 5:
                        case 6:
                            propertyBag.putLong(JsonValueConverter.toLong(rawValue), asUtf8String);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (hasTableName != 0 && hasTableVersion != 0 && hasSequenceNumber != 0 && hasId != 0) {
            // Example: "id": -1 passes the presence check but still fails here.
            if (propertyBag.lowestId == -1L) {
                setError(4099);
                return null;
            }
            return propertyBag;
        }
        setError(4106);
        return null;
    }

}
