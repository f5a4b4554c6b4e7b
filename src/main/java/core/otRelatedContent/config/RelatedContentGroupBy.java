/*
 * Integer flags that choose ungrouped or per-verse grouping of related content.
 */
package core.otRelatedContent.config;

public class RelatedContentGroupBy
{
	public static final int RELATED_CONTENT_GROUP_BY_NONE = 0;
	public static final int RELATED_CONTENT_GROUP_BY_VERSE = 1;
}
