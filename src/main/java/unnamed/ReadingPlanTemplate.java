/*
 * Reading plan template built from JSON. Its static fetch loads one template and its related
 * templates from the server in a single call.
 */
package unnamed;

public final class ReadingPlanTemplate extends TemplateRecord
{
    public final LazyValue holder = new LazyValue(new ActionDispatcher(this, 28));

    public ReadingPlanTemplate(JsonObjectWrapper json) {
        super(json);
    }

    public static ReadingPlanTemplate fetchTemplate(int recommendedCount, long templateId) {
        String serverUrlRoot = "www.";
        String environment = "readerapp.example";
        String paramsUrl2 = "/api/";
        String resource = "daily_reading_v2.php?";

        String url = UrlBuilder2.buildUrl(serverUrlRoot, environment, paramsUrl2, resource,
                OtString.formatNamedToString("type=template_details&num_recommended=%1$i&template_id=%2$lli", recommendedCount, templateId));

        // A response that is not a JSON object leaves templateJson null, and the template is then
        // built from null.
        Object result = SourceBackedSettings.queryDevotionalSupport(new OtString(url));
        JsonObjectWrapper response = ComparableObject.asType(result, JsonObjectWrapper.class);
        JsonObjectWrapper templateJson = response == null ? null : response.getObject("template");
        JsonArrayList relatedTemplates = response == null ? null : response.getArray("related_templates");
        // related_templates is copied into the template object only when both parts are present,
        // so the template carries its own related list.
        if (templateJson != null && relatedTemplates != null) {
            templateJson.putArray("related_templates", relatedTemplates);
        }

        return new ReadingPlanTemplate(templateJson);
    }
}
