/*
 * Builds and stores, once per record, a JSON consent receipt covering the consent groups the
 * ConsentManager holds. buildConsentRequest first gathers device, build, account and locale
 * fields. It then walks each content section and its items, looks up or creates the matching
 * category and service records, and copies their latest consent responses into nested JSON. The
 * walk runs inside a savepoint and links each response to this record. The finished JSON is
 * written to RequestContents and saved only when every link succeeded.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Iterator;

public final class ConsentReceiptRequest extends DatabaseRecord
{
    public static final LazyValue holder = new LazyValue(new ObjectFactory(23));

    public final void buildConsentRequest(ConsentSettings consentSettings)
    {
        // This guard makes the build one-shot: once RequestContents holds a value, later calls do
        // nothing and the stored request is never rebuilt.
        if (OtString.isNullOrEmpty(this.GetString("RequestContents")))
        {
            JsonObjectWrapper request = new JsonObjectWrapper();

            ConsentManager consentManager = ComparableObject.asType(this.mContext, ConsentManager.class);

            // putLong takes the value before the key, the reverse of putString and putBoolean.
            request.putLong(this.GetObjectId(), "request_id");
            request.putString("install_id", otDevice.getInstance().getDisplayName());
            request.putString("vendor_bundle_id", otApplication.Instance().GetBuildIdentifier().value);
            request.putString("app_build_hash", consentManager.settings.manifestVersion);

            long userId = MelvoVioAccountManager.getInstance().getUserId();
            // customer_id is sent only for positive user ids; for zero or below the key is absent.
            if (userId > 0)
            {
                request.putLong(userId, "customer_id");
            }
            request.putBoolean("showed_religious_disclaimer", consentSettings.required);
            request.putString("local_country", otDevice.getInstance().getInstallId2());
            request.putString("ip_country", consentSettings.countryCode);
            request.putString("display_locale", otDevice.getInstance().getLocale());
            String timestampFormat = "yyyy-MM-dd HH:mm:ss";
            CalendarDate timestamp = CalendarDate.now();
            // The pattern gives a zero-padded, 24-hour, 19-character stamp with no time zone.
            request.putString("consent_timestamp", timestamp.formatWith(timestampFormat));

            JsonObjectWrapper consent = new JsonObjectWrapper();
            consent.putLong(consentManager.settings.consentVersion, "version");

            ObjectArray contentSections = consentManager.settings.consentGroups;

            JsonArrayList groups = new JsonArrayList();

            SavepointTransaction savepoint = this.mContext.BeginTransaction();

            try {

                // Starts true and is ANDed with every association result, so one failed link keeps
                // the JSON from being stored. With no responses at all it stays true.
                boolean isAssociated = true;

                Iterator sectionEnum = contentSections.iterator();

                while (sectionEnum.hasNext())
                {
                    ContentSection contentSection = (ContentSection)sectionEnum.next();

                    CategoryRecord category = consentManager.getOrCreateCategory(contentSection);
                    DatabaseRecord consentResponse;

                    JsonObjectWrapper categoryJson = new JsonObjectWrapper();
                    categoryJson.putString("id", category.GetString("Identifier"));
                    categoryJson.putLong(category.GetInt64("Version"), "version");
                    categoryJson.putString("key", category.GetString("Title"));

                    consentResponse = category.getLatestResponse();

                    // A category with no response still appears in groups, only without
                    // consent_granted.
                    if (consentResponse != null)
                    {
                        boolean consentGranted = consentResponse.GetBool("ConsentValue");
                        categoryJson.putBoolean("consent_granted", consentGranted);
                        isAssociated &= this.mContext.AssociateEntities(this, consentResponse);
                    }

                    JsonArrayList serviceList = new JsonArrayList();

                    Iterator serviceEnum = contentSection.items.iterator();

                    while (serviceEnum.hasNext())
                    {
                        TocEntry tocEntry = (TocEntry)serviceEnum.next();
                        ServiceRecord service = consentManager.getOrCreateService(tocEntry);

                        consentResponse = service.findLatestResponse();

                        // Unlike categories, a service with no response is left out of its
                        // services array entirely.
                        if (consentResponse != null)
                        {
                            JsonObjectWrapper serviceJson = new JsonObjectWrapper();

                            serviceJson.putString("id", service.GetString("Identifier"));
                            serviceJson.putLong(service.GetInt64("Version"), "version");
                            serviceJson.putBoolean("consent_granted", consentResponse.GetBool("ConsentValue"));
                            serviceJson.putString("key", service.GetString("Title"));

                            serviceList.addObject(serviceJson);

                            isAssociated &= this.mContext.AssociateEntities(this, consentResponse);
                        }
                    }

                    categoryJson.putArray("services", serviceList);
                    groups.addObject(categoryJson);
                }

                consent.putArray("groups", groups);

                request.putObject("consent", consent);

                if (isAssociated)
                {
                    this.PutString("RequestContents", request.json.toString());
                    this.Save();
                }

                // The commit happens even when isAssociated is false. The records created by
                // getOrCreateCategory and getOrCreateService, and any links made, then persist
                // without the stored JSON.
                savepoint.commit();

            } catch (Throwable error) {

                // On any failure the savepoint is disposed and the original error is rethrown
                // unchanged.
                if (savepoint != null)
                    savepoint.Dispose();
                throw error;
            }

            savepoint.Dispose();

        }
    }

    @Override
    public final String GetTableName()
    {
        return "ReceiptRequests";
    }

    public ConsentReceiptRequest(long objectId, DatabaseConnection context)
    {
        super(objectId, context);
    }
}
