/*
 * Holds one log entry: text, category, timestamp and verbosity, set only by the constructor and
 * read through getters. otLogger creates one per logged message and hands it to each listener.
 */
package core.otFoundation.logging;

import unnamed.BaseRecord;

public class otLogMessage extends BaseRecord
{
	private String mCategory;
	private String mMessage;
	private long mTimestamp;
	private int mVerbosity;

	public otLogMessage(String message, long timestamp, String category, int verbosity)
	{
		mMessage = message;
		mCategory = category;
		mTimestamp = timestamp;
		mVerbosity = verbosity;
	}
	
	public String GetCategory()
	{
		return mCategory;
	}
	public String GetMessage()
	{
		return mMessage;
	}

	public long GetTimestamp()
	{
		return mTimestamp;
	}
	public int GetVerbosity()
	{
		return mVerbosity;
	}
}
