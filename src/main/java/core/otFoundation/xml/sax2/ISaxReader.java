/*
 * Contract for a cancellable parser that reports a file's XML events to an otCoreSaxReader.
 */
package core.otFoundation.xml.sax2;

import unnamed.Listener;
import unnamed.SeekableFile;

public interface ISaxReader  extends Listener
{
	
	void Parse(SeekableFile stream,otCoreSaxReader reader, int numlines);
	void CancelParsing();
}
