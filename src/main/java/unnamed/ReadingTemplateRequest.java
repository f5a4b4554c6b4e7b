/*
 * Download request for reading templates that passes its id to the base under the key
 * "template_id", together with the flag.
 */
package unnamed;

public final class ReadingTemplateRequest extends DocumentDefinitionTask
{
	@Override
	public final String getUrl()
	{
		return UrlBuilder2.buildUrl("www.", "vendor.example", "/store/br5/app/in-app/xml/download_reading_templates");
	}
	public ReadingTemplateRequest(long id, boolean flag)
	{
		super(id, "template_id", flag);
	}
}
