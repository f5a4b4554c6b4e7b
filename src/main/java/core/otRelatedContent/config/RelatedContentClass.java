/*
 * Integer codes for the kinds of related content. RCEntity's EntityClassDataProvider files each
 * source item under the code its GetContentClass returns. RCEntity.GetSections then builds
 * sections by asking for sets of these codes.
 */
package core.otRelatedContent.config;

public class RelatedContentClass
{
	/**
	 * Zero is the code for content of no known kind.
	 */
	public static final int RELATED_CONTENT_CLASS_UNKNOWN = 0;
	public static final int RELATED_CONTENT_CLASS_STUDY_BIBLE_NOTES = 1;
	public static final int RELATED_CONTENT_CLASS_COMMENTARY = 2;
	public static final int RELATED_CONTENT_CLASS_OUTLINE = 3;
	public static final int RELATED_CONTENT_CLASS_OUTLINE_ITEM = 4;
	public static final int RELATED_CONTENT_CLASS_IMAGE = 5;
	public static final int RELATED_CONTENT_CLASS_CHART = 6;
	public static final int RELATED_CONTENT_CLASS_MAP = 7;
	public static final int RELATED_CONTENT_CLASS_ARTICLE = 8;
	public static final int RELATED_CONTENT_CLASS_CROSS_REFERENCES = 9;
	public static final int RELATED_CONTENT_CLASS_CROSS_REF_GROUP = 10;
	public static final int RELATED_CONTENT_CLASS_TIMELINE = 11;
	public static final int RELATED_CONTENT_CLASS_AUDIO = 12;
	public static final int RELATED_CONTENT_CLASS_VIDEO = 13;
	public static final int RELATED_CONTENT_CLASS_BIBLE = 14;
	public static final int RELATED_CONTENT_CLASS_BOOK = 15;
	public static final int RELATED_CONTENT_CLASS_SERMON = 16;
	public static final int RELATED_CONTENT_CLASS_DICTIONARY = 17;
	public static final int RELATED_CONTENT_CLASS_INTRO = 18;
	public static final int RELATED_CONTENT_CLASS_DEVOTIONAL_DAY = 19;
	
	/**
	 * Each intro code is its base code plus 100, such as INTRO_MAP 107 with MAP 7, or INTRO_NOTE
	 * 101 with STUDY_BIBLE_NOTES 1. GetSections asks for a base code and its intro code together,
	 * so both land in one section.
	 */
	public static final int RELATED_CONTENT_CLASS_INTRO_NOTE = 101;
	public static final int RELATED_CONTENT_CLASS_INTRO_COMMENTARY = 102;
	public static final int RELATED_CONTENT_CLASS_INTRO_OUTLINE = 103;
	public static final int RELATED_CONTENT_CLASS_INTRO_IMAGE = 105;
	public static final int RELATED_CONTENT_CLASS_INTRO_CHART = 106;
	public static final int RELATED_CONTENT_CLASS_INTRO_MAP = 107;
	public static final int RELATED_CONTENT_CLASS_INTRO_ARTICLE = 108;
	public static final int RELATED_CONTENT_CLASS_INTRO_TIMELINE = 111;
	public static final int RELATED_CONTENT_CLASS_INTRO_VIDEO = 113;
}
