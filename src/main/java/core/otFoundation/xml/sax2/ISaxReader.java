package core.otFoundation.xml.sax2;

import unnamed.Listener;
import unnamed.InputByteStream;

public interface ISaxReader  extends Listener
{
	
	void Parse(InputByteStream stream,otCoreSaxReader reader, int numlines);
	void CancelParsing();
}
