/*
 * Builds store-link items, each holding a localized title and a URL path that starts with the
 * related_content prefix. Static Make overloads derive that title and path from different inputs:
 * a generic message, the script of a lookup text, content class ids, an entity type, or a query
 * section. The overloads chain together and all end in Make(title, url), which calls the
 * constructor. Only the class-id overload sets mClasses, read back through GetContentClasses;
 * every other item leaves it null.
 */
package core.otRelatedContent.items;

import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.query.IRCQuerySection;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.ComparableObject;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.OtString;
import unnamed.StringResources;
import unnamed.StringUtil;

public class RCStoreItem extends ComparableObject implements IRCItem
{
	//region Static
	private static final String RELATED_CONTENT_PAGE_WCHAR = "related_content";

	public static RCStoreItem Make()
	{
		// message not specific to a class, entity, dictionary etc...
		String lookup = StringResources.localizer.getStringResource("rg_find_more_related_content");

		return Make(lookup, RELATED_CONTENT_PAGE_WCHAR);
	}

	public static RCStoreItem Make(String text)
	{
		// create the lookup based on the one that the user ran - try to show relevant dictionaries based on script
		MutableText urlStr = MutableText.format("%1$s/category/dictionary", RELATED_CONTENT_PAGE_WCHAR);

		OtString s = new OtString(text);
		String str = s.getText();
		int len = str.length();
		int i;

		// Stops at the first character in the ranges the code treats as Greek, leaving i below
		// len; for "λόγος" the first character matches, so "/language/greek" is appended at i = 0.
		for (i = 
			0;
			i < len; 
			i++)
		{
			char c = str.charAt(i);
			if ((c >= 880 && c <= 974) ||
				(c >= 7936 && c <= 8191)) // has greek
			{	// greek dictionary
				urlStr.appendString("/language/greek");
				break;
			}
		}

		// only when no greek was found
		if (i >= len && StringUtil.containsHebrew(str))
		{	// search hebrew
			urlStr.appendString("/language/hebrew");
		}
		String lookup = StringResources.localizer.getStringResource("rg_get_more_dictionaries");

		return Make(lookup, urlStr.buffer.toString());
	}

	public static RCStoreItem Make(String spaceSep, ObjectArray classIds)
	{
		String lookup = GetDictionaryLookup(spaceSep);

		// Ids are joined with commas: ids 3 and 7 give "related_content/contentClassIds/3,7".
		MutableText classIdUrl = MutableText.format("%1$s/contentClassIds/", RELATED_CONTENT_PAGE_WCHAR);
		int i = 
			0;
			for (Integer id : (Iterable<Integer>) classIds)
			{
				// The post-increment skips the comma before the first id only.
				if (i++ > 0)
				{
					classIdUrl.appendChar(',');
				}
				classIdUrl.appendFormat("%1$d", id);
			}

		RCStoreItem item = Make(lookup, classIdUrl.buffer.toString());
		// Set after Make because the constructor leaves mClasses null.
		item.mClasses = classIds;
		return item;
	}

	public static RCStoreItem Make(RCEntity entity)
	{
		return Make(entity.GetEntityType());
	}

	/**
	 * The lowercased plural type title fills the message's placeholder, and the path becomes
	 * "related_content/entityType/" plus the type's identifier.
	 */
	public static RCStoreItem Make(int type)
	{
		String typeName = RCEntity.GetPluralTitle(type);
		MutableText typeLabel = new MutableText(typeName);
		typeLabel.toLowerCaseText();
		String message = StringResources.localizer.getStringResource("rg_find_more_bible_content");
		String labelText = OtString.formatNamedToString(message, new Object[]{typeLabel.buffer.toString()});
		String storeLabel = String.format("%1$s/entityType/%2$s", RELATED_CONTENT_PAGE_WCHAR, RCEntity.GetIdentifier(type));
		return Make(labelText, storeLabel);
	}
	public static RCStoreItem Make(String text, int... classIds)
	{
		// The int ids are boxed into an Integer ObjectArray and passed to the class-id overload.
		return Make(text, new ObjectArray(Integer.class, ArrayUtils.toObject(classIds)));
	}

	public static RCStoreItem Make(String title, String url)
	{
		return new RCStoreItem(title, url);
	}

	/**
	 * A null section returns null. Type 2 needs the section to convert to RCSectionConfig and uses
	 * its content type. Types 1 and 3 use the section's title and content classes. Any other type
	 * returns null.
	 */
	public static RCStoreItem Make(IRCQuerySection section)
	{
		if (section == null)
		{
			return null;
		}

		RCStoreItem result;

		int sectionType = section.GetSectionType();

		if (sectionType == 2)
		{
			RCSectionConfig config = ComparableObject.asType(section, RCSectionConfig.class);
			if (config != null)
				result = RCStoreItem.Make((int) config.GetContentType());
			else
				result = null;
		}
		else if (sectionType == 1 || sectionType == 3)
		{
			result = RCStoreItem.Make(section.GetTitle(), section.GetContentClasses());
		}
		else
		{
			result = null;
		}

		return result;
	}
	//endregion

	//region Fields
	private String mUrl;

	private String mTitle;
	private ObjectArray mClasses;
	//endregion

	//region Init
	public RCStoreItem(String title, String url)
	{
		this.mTitle = title;
		this.mUrl = url;

		this.mClasses = null;
	}
	//endregion

	//region Properties
	public ObjectArray GetContentClasses()
	{
		return mClasses;
	}

	@Override
	public String GetSubtitle()
	{
		return null;
	}

	@Override
	public String GetTitle()
	{
		return mTitle;
	}

	public String GetUrl()
	{
		return mUrl;
	}
	//endregion

	//region Static - Internal Methods
	private static String GetDictionaryLookup(String text)
	{
		MutableText lookup = new MutableText(text);
		lookup.toLowerCaseText();

		String message = StringResources.localizer.getStringResource("rg_get_more_XSX");

		Object[] args = new Object[1];
		args[0] = lookup.buffer.toString();

		// get more X pattern - use the big X replacement
		return OtString.formatNamedToString(message, args);
	}
	//endregion
}
