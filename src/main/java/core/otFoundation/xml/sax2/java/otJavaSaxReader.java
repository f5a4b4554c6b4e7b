/*
 * Adapts an XmlPullParser to push-style events. Parse wraps the seekable file in an input stream,
 * walks the pull events and forwards tags with their attributes, CDATA, comments and text to the
 * otCoreSaxReader. Adjacent text chunks are collected in _foundText, and dumpText flushes them as
 * one TextEvent before the next non-text event and at the end. CancelParsing sets a flag that is
 * checked at each loop step and after each flush. The parser, buffer and cancel flag are instance
 * fields, so concurrent Parse calls on one instance share them.
 */
package core.otFoundation.xml.sax2.java;

import core.otFoundation.xml.sax2.ISaxReader;
import core.otFoundation.xml.sax2.otCoreSaxReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.InputStreamAdapter;
import unnamed.TypedMap;
import unnamed.SeekableFile;
import unnamed.ComparableObject;

public class otJavaSaxReader extends ComparableObject implements ISaxReader{
	private boolean cancel=false;
	/**
	 * Created by the first constructor that finds it null and reused by later instances; if
	 * creation fails it stays null, and reader is then left null too.
	 */
	static XmlPullParserFactory factory;
	XmlPullParser reader=null;
	
	/**
	 * Character data not yet reported; null means nothing is buffered.
	 */
	private StringBuffer _foundText;
	
	public otJavaSaxReader() {
		if(factory==null) {
			try {
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		
		if(factory!=null) {
			try {
				reader=factory.newPullParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the buffered text as one TextEvent and clears the buffer. With nothing buffered it
	 * sends nothing and returns true; otherwise it returns false when cancellation was requested,
	 * so the caller skips the event that would follow. Example: text "a" then whitespace " "
	 * produce a single TextEvent "a " before the next tag.
	 */
	private boolean dumpText(otCoreSaxReader r)
    {
		if(_foundText==null) return true;		

        if (r != null)
        {
            r.TextEvent(_foundText.toString());
        }

        // Cleared even when r is null, so the text is dropped rather than reported later.
        _foundText=null;
        return !cancel;
    }
    
    
    public void CancelParsing(){cancel=true;}
    
    public void Parse(SeekableFile p,otCoreSaxReader r, int levels)
    { 	
    	InputStreamAdapter in=new InputStreamAdapter(p);

        try
        {
        	reader.setInput(in, "UTF-8");
        	reader.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, true);
        }
        catch (Throwable e1)
        {
        	e1.printStackTrace();
        	// If the input cannot be set, no events are sent at all, not even start or end of
        	// document.
        	return;
        }

        try
        {
            // Once this block is entered, the finally clause flushes text and sends
            // EndDocumentEvent, even after an error or cancellation.
            r.StartDocumentEvent();

            int eventType = reader.getEventType();
            
            // The loop begins at START_DOCUMENT, which needs no event, and advances with next() at
            // the bottom.
            while (cancel==false && eventType != XmlPullParser.END_DOCUMENT)  {
            	
            	String attributeName="" ;
				String tag = "";
				String value = "";
            	
            	
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                	 
                    break;
                case XmlPullParser.START_TAG:
                	tag = reader.getName();
                	// Pending text is flushed first so the delegate gets it before the tag; a
                	// cancel raised during that flush suppresses the tag.
                	if( dumpText(r)) {
                    TypedMap attr= new TypedMap(String.class);

                	for (int i = 0; i < reader.getAttributeCount(); ++i) {
                	    attributeName = reader.getAttributeName(i);
                	    value = reader.getAttributeValue(i);
                	    attr.put(attributeName,value);
                	}
                	

                    r.StartTagEvent(tag, attr );
                	}
                    break;
                case XmlPullParser.END_TAG:
                	tag = reader.getName();
                	if( dumpText(r))
                    r.EndTagEvent(reader.getName());
                    break;
                case XmlPullParser.TEXT:
                	{
                		// Buffered rather than sent, so adjacent text and whitespace events reach
                		// the delegate as one string.
                		value = reader.getText();
                        
                        if (_foundText==null) {
                        	_foundText=new StringBuffer(value);
                        }
                        else {
                        	_foundText.append(value);
                        }
                    	} 
                    
                    break;
                case XmlPullParser.CDSECT: // CHARACTER DATA   
                	if( dumpText(r))  
                    r.CDataEvent(reader.getText()); 
                    break;
                case XmlPullParser.COMMENT:
                	// COMMENT
                	if(dumpText(r))
                    r.CommentEvent(reader.getText());
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                	value = reader.getText();                    
                    if (_foundText==null) {
                    	_foundText=new StringBuffer(value);
                    }
                    else {
                    	_foundText.append(value);
                    }
	                    
	               break;
                default:
                    break;
                }
                
                eventType =  reader.next(); 
                
            }
            
            
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // getMessage may return null, which String.valueOf turns into the string "null".
            r.ErrorEvent(String.valueOf(e.getMessage()));
        }
        finally
        {
        	dumpText(r);
            r.EndDocumentEvent();
        }
    }
}
