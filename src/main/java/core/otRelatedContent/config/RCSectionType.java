/*
 * Integer codes stored in a section's section_type column; RCSectionConfig.CheckDocument handles
 * 1, 2 and 3.
 */
package core.otRelatedContent.config;

public class RCSectionType {
    public static final int Book = 1;
    public static final int Entity = 2;
    public static final int Location = 3;
    public static final int Tags = 5;
    public static final int Unknown = 0;
    public static final int UserNotes = 4;
}
