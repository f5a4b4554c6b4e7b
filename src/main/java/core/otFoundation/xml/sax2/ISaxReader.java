package core.otFoundation.xml.sax2;

import unnamed.BaseInterface;
import unnamed.InputByteStream;

public interface ISaxReader  extends BaseInterface
{
	
	void Parse(InputByteStream stream,otCoreSaxReader reader, int numlines);
	void CancelParsing();
}
