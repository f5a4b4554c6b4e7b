/*
 * Collects request parameters and serializes them as a URL-encoded form body. The boolean
 * constructor creates the parameter table and can prefill it with device, build and feature
 * fields. Callers then add more through addStringParam, addLongParam or the nested field writer,
 * which all write into the same table. ToOTString walks the table and joins the encoded pairs with
 * '&', and getBytes turns that text into UTF-8 to send with the form content type.
 */
package unnamed;

import android.os.Build;

import core.deprecated.otFramework.common.otConstValues;
import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.text.otEncoding;

public final class FormBodyBuilder extends ComparableObject implements TitledLocator {
    /**
     * Stays null after the no-argument constructor, so it must be assigned before any add call or
     * serialization.
     */
    public ValueHashTable params;
    /** Writes named fields into params; fields put after beginObject go under that name. */
    public final FieldWriter json = new FieldWriter();

    public FormBodyBuilder() {
    }

    public FormBodyBuilder(boolean withDeviceParams) {
        this.params = new ValueHashTable();
        if (withDeviceParams) {
            addDeviceParams();
        }
    }

    /**
     * Platform, udid, OS, language, ReaderVersion and the three fixed support flags are always
     * added. The others depend on their source: OEM needs a non-empty build identifier, debug and
     * demo need a stored setting, model needs a non-empty value, and the last two flags depend on
     * the feature flags.
     */
    public final void addDeviceParams() {
        String platform = otDevice.getInstance().getPlatform();
        addStringParam(platform, "platform");
        String udid = otDevice.getInstance().getUdid();
        addStringParam(udid, "platudid");
        otDevice.getInstance().getOsVersion();
        String osVersion = Build.VERSION.RELEASE;
        addStringParam(osVersion, "OS");
        String language = otDevice.getInstance().getLanguage();
        addStringParam(language, "language");
        if (MelvoVioAccountManager.getInstance().isAccessTokenSupported()) {
            addStringParam("1", "supportsAccessToken");
        }
        String readerVersion = new BuildInfo().version.value;
        addStringParam(readerVersion, "ReaderVersion");
        OtString GetBuildIdentifier = otApplication.Instance().GetBuildIdentifier();
        if (GetBuildIdentifier != null) {
            String oem = GetBuildIdentifier.value;
            if (oem.length() > 0) {
                addStringParam(oem, "OEM");
            }
        }
        if (SettingsManager.getInstance().hasValue(otConstValues.OT_DATA_otDisplaySettings_mStoreDebugStr)) {
            OtString debugSetting = SettingsManager.getInstance().readString(otConstValues.OT_DATA_otDisplaySettings_mStoreDebugStr, null);
            addStringParam(debugSetting.value, "debug");
        }
        if (SettingsManager.getInstance().hasValue(otConstValues.OT_DATA_otDisplaySettings_mStoreDemoStr)) {
            OtString demoSetting = SettingsManager.getInstance().readString(otConstValues.OT_DATA_otDisplaySettings_mStoreDemoStr, null);
            addStringParam(demoSetting.value, "demo");
        }
        otDevice.getInstance().getModel();
        String model = Build.MODEL;
        if (model != null && model.length() > 0) {
            addStringParam(model, "model");
        }
        addStringParam("1", "supportsOtPub");
        addStringParam("1", "supportsProductDRM");
        addStringParam("1", "supportsAudio");
        if (FeatureFlags.enabled) {
            addStringParam("1", "supportsSubscription");
        }
        if (FeatureFlags.initialized) {
            addStringParam("1", "supportsBookSets");
        }
    }

    /**
     * Both add methods take the value first and the key second. The value is wrapped so that
     * serialization can call ToOTString on it.
     */
    public final void addLongParam(long value, String key) {
        this.params.putString(key, new LongValue(value));
    }

    public final void addStringParam(String value, String key) {
        this.params.putString(key, new MutableText(value));
    }

    @Override // unnamed.TitledLocator
    public final ByteStore getBytes() {
        // Serializes at call time, so the bytes reflect the parameters as they are at that moment.
        return otEncoding.Utf8().GetBytes(ToOTString().value);
    }

    /**
     * Keys are visited in the order keySet returns them. For example, params id=5 and tags=[a, b],
     * with id first, give "id=5&tags[]=a&tags[]=b". The brackets are appended after the key is
     * encoded, so they stay literal. An empty list adds no pair, and empty params give an empty
     * string.
     */
    @Override // unnamed.ComparableObject
    public final OtString ToOTString() {
        MutableText mutableText = new MutableText();
        // The first pair written may come after keys whose lists were empty. This flag still keeps
        // a '&' from being written before that pair.
        boolean first = true;
        ObjectList keys = this.params.keySet();
        int size = keys.items.size();
        for (int i = 0; i < size; i++) {
            ComparableObject keyAtIndex = keys.getItem(i);
            MutableText encodedKey = StringUtil.urlEncode(keyAtIndex.ToOTString());
            ComparableObject value = this.params.get(keyAtIndex);
            // List values are sent as repeated "key[]=value" pairs
            if (value instanceof ObjectList) {
                ObjectList objectList = ComparableObject.asType(value, ObjectList.class);
                encodedKey.appendString("[]");
                int size2 = objectList.items.size();
                for (int j = 0; j < size2; j++) {
                    MutableText encodedValue = StringUtil.urlEncode(objectList.getItem(j).ToOTString());
                    // No '&' is written before the first pair.
                    if (!first) {
                        mutableText.appendChar('&');
                    }
                    mutableText.appendText(encodedKey);
                    mutableText.appendChar('=');
                    mutableText.appendText(encodedValue);
                    first = false;
                }
            } else {
                MutableText encodedValue2 = StringUtil.urlEncode(value.ToOTString());
                if (!first) {
                    mutableText.appendChar('&');
                }
                mutableText.appendText(encodedKey);
                mutableText.appendChar('=');
                mutableText.appendText(encodedValue2);
                first = false;
            }
        }
        return new OtString(mutableText);
    }

    @Override // unnamed.TitledLocator
    public final String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Nested field writer: after beginObject("user"), put("email", v) adds the field
     * "user[email]".
     */
    public final class FieldWriter {
        /**
         * Once set by beginObject, this stays set until the next beginObject. While it is null,
         * put writes the key unchanged.
         */
        private String objectName;

        public final void beginObject(MutableText name) {
            this.objectName = name.getText();
        }

        public final void put(String key, OtString value) {
            addStringParam(value.value, this.objectName == null ? key : this.objectName + "[" + key + "]");
        }
    }
}
