/*
 * Plain record of one build message with its type, line, book, chapter, verse, text and context.
 */
package core.otEPubBuilder.docBuilder;

public class MessageLogEntry extends unnamed.ComparableObject
{
	public short msgType = 0;
	public int lineNum = 0;
	public int mBook = 0;
	public int mChapter = 0;
	public int mVerse = 0;
	public unnamed.MutableText msg = null;
	public java.lang.String context = null;
}
