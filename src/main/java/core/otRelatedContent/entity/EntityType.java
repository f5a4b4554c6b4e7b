/*
 * Integer codes for entity kinds, which RCEntity maps to identifiers and localized titles.
 */
package core.otRelatedContent.entity;

public class EntityType
{
	public static final int Unknown = 0;
	public static final int Person = 1;
	public static final int Place = 2;
	public static final int Thing = 3;
	public static final int Event = 4;
	public static final int Topic = 5;
}
