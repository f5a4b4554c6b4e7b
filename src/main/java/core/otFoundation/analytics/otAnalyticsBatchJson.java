/*
 * Builds one analytics upload batch as a single JSON object. The constructor fills in a random
 * batch id, the customer id and an "installation" object describing the device and build, then
 * adds an empty events array. Each AddEvent call appends one event object to that array in place.
 * GetEventCount and GetJsonString read the same wrapper, so they reflect every event added so far.
 * The batch id is set once, at construction.
 */
package core.otFoundation.analytics;

public class otAnalyticsBatchJson extends unnamed.ComparableObject implements IAnalyticsBatchJson {

    public otAnalyticsBatchJson() {
        // Created first because every put below writes into it.
        _internalJsonObj = new unnamed.JsonObjectWrapper();

        //Configure schema
        _internalJsonObj.putString(JSON_BATCH_ID_LABEL, new unnamed.RandomIdentity().uuid.toString());
        // The value comes from the account manager singleton at construction, so each batch
        // records the user current when it was built.
        _internalJsonObj.putLong(core.otFoundation.settings.MelvoVioAccountManager.getInstance().getUserId(), "customer_id");

        unnamed.JsonObjectWrapper installation = new unnamed.JsonObjectWrapper();
        unnamed.JsonObjectWrapper os = new unnamed.JsonObjectWrapper();
        core.otFoundation.device.otDevice dev = core.otFoundation.device.otDevice.getInstance();
        unnamed.BuildInfo buildInfo = new unnamed.BuildInfo();

        // The operating-system and installation fields up to the bundle id are read between this
        // call and dev.onResume().
        dev.onPause();
        os.putString("version", android.os.Build.VERSION.RELEASE);
        // The device's OS type is computed on first use
        if (dev.osType < 0) {
            // osType is cached on the device singleton, and a negative value means it has not been
            // computed yet. It is parsed once from the platform name and stored there, so later
            // batches skip the parse.
            dev.osType = (int) unnamed.FormatUtils.parseLeadingLong(new unnamed.MutableText(dev.getPlatformName()).toString());
        }
        String osName;
        // Maps the cached code to an OS name. Any code not listed, including a value that is still
        // negative, gives "Unknown".
        switch (dev.osType) {
            case 24:
                osName = "iOS";
                break;
            case 27:
                osName = "iPadOS";
                break;
            case 30:
                osName = "macOS";
                break;
            case 26:
                osName = "Android";
                break;
            case 29:
                osName = "Windows";
                break;
            case 31:
                osName = "Store";
                break;
            default:
                osName = "Unknown";
                break;
        }
        os.putString("name", osName);
        installation.putObject("operating_system", os);
        installation.putString("id", dev.getDisplayName());
        // This repeats the lazy check. After the parse above, the branch runs again only if that
        // parse left osType negative.
        if (dev.osType < 0) {
            dev.osType = (int) unnamed.FormatUtils.parseLeadingLong(new unnamed.MutableText(dev.getPlatformName()).toString());
        }
        String platform;
        // Uses the same codes as the switch above, mapped to a hardware platform name. For
        // example, code 27 gives "iPadOS" as the OS name and "iPad" here.
        switch (dev.osType) {
            case 24:
                platform = "iPhone";
                break;
            case 27:
                platform = "iPad";
                break;
            case 30:
                platform = "Mac";
                break;
            case 26:
                platform = "Android";
                break;
            case 29:
                platform = "Windows";
                break;
            case 31:
                platform = "Store";
                break;
            default:
                platform = "Unknown";
                break;
        }
        installation.putString("platform", platform);
        installation.putString("locale", dev.getLocale());
        installation.putString("region", dev.getInstallId2());
        installation.putString("vendor_bundle_id", core.otFoundation.application.otApplication.Instance().GetBuildIdentifier().value);

        dev.onResume();

        installation.putString("device_model", android.os.Build.MODEL);
        installation.putString("version", buildInfo.version.value);
        unnamed.OtString installLang = dev.getAccount();
        // getAccount can return null, so "unknown" is written instead and the key is always
        // present.
        installation.putString("os_language", installLang == null ? "unknown" : installLang.value);

        // Attached only after all of its fields are set.
        _internalJsonObj.putObject("installation", installation);

        //events belong here...
        _internalJsonObj.putArray(JSON_EVENTS_LABEL, new unnamed.JsonArrayList());
    }

    public static final String JSON_BATCH_ID_LABEL = "batch_id";
    /**
     * This key is shared by the constructor, AddEvent and GetEventCount. The array it names must
     * exist before AddEvent runs, which the constructor ensures.
     */
    public static final String JSON_EVENTS_LABEL = "events";
    private unnamed.JsonObjectWrapper _internalJsonObj;

    @Override
    public void AddEvent(final String eventId,
                         final unnamed.CalendarDate eventTimestamp,
                         final String eventContext,
                         final String eventName,
                         final String eventParametersJson,
                         final unnamed.JsonArrayList breadcrumbs) {
        // Appends to the stored array, so events keep the order of the calls.
        unnamed.JsonArrayList eventsArray = _internalJsonObj.getArray(JSON_EVENTS_LABEL);
        unnamed.JsonObjectWrapper event = new unnamed.JsonObjectWrapper();
        event.putValue("timestamp", unnamed.JsonScalarValue.parseDate(eventTimestamp));
        event.putString("id", eventId);
        // A null parameter string leaves the "parameters" key out entirely. Otherwise the text is
        // parsed and cast to a JSON object.
        if (eventParametersJson != null)
            event.putObject("parameters", unnamed.ComparableObject.asType(unnamed.JsonParser.parse(eventParametersJson), unnamed.JsonObjectWrapper.class));
        event.putString("context", eventContext);
        event.putString("name", eventName);
        // A null or empty breadcrumb list leaves the key out rather than writing an empty array.
        if (breadcrumbs != null && breadcrumbs.array.length() != 0) {
            event.putArray("breadcrumbs", breadcrumbs);
        }
        eventsArray.addObject(event);
    }

    @Override
    public String GetBatchId() {
        return _internalJsonObj.getString(JSON_BATCH_ID_LABEL);
    }

    @Override
    public int GetEventCount() {
        // This is 0 for a fresh batch.
        return _internalJsonObj.getArray(JSON_EVENTS_LABEL).array.length();
    }

    @Override
    public String GetJsonString() {
        // Serializes the whole object, including the batch id, customer id, installation block and
        // all events.
        return _internalJsonObj.json.toString();
    }
}
