/*
 * Keeps one set of loosely typed fields that each method casts to its own types. AsJson reads them
 * as a daily reading's state and renders an HTML button block and a location as JSON, and
 * HandleNotification answers that button's press. The search methods read the same fields as a
 * sorted table of rotated strings: UTF-8 bytes, cumulative lengths, and bit-packed string indices
 * and rotations, read under the lock object.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otFoundation.tasks.otTask;
import core.otFoundation.text.otEncoding;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otReader.localization.ILocalizer;

import org.apache.commons.lang3.StringUtils;

public final class DailyReadingNode
  extends BaseRecord
	{


  public DailyReadingNode(int kind)
    {
		nodeKind = kind;
    }


  /**
   * lock must hold a non-null TemplateDay, as both branches call it; a null readingSource picks
   * the finished layout.
   */
  public JsonObjectWrapper AsJson()
    {


    JsonObjectWrapper rootJson = new JsonObjectWrapper();
    otXmlElement htmlRoot = new otXmlElement("div");
    htmlRoot.SetAttr("class", "dailyReadingDiv");


    otXmlElement button = new otXmlElement("button");
    button.SetAttr("class", "dailyReadingButton");
    button.SetAttr("tabindex", "-1");
    htmlRoot.AppendChild(button);

			

		SharedMarker r = (SharedMarker)readingSource;
    TemplateDay d = (TemplateDay)lock;
    if (r == null)
      {
			ILocalizer localizer = StringResources.localizer;
      button.SetAttr("data-content", localizer.getStringResource("dr_done"));

      
      // If the day number differs from position, both buttons get the split class and the second
      // one carries the next-reading action.
      if (d.getDayNumber() != position)
        {
				String buttonClass = OtString.joinVarargs(" ", "dailyReadingButton", "dailyReadingButtonSplit");
        otXmlElement nextReadingButton = new otXmlElement("button");
        nextReadingButton.SetAttr("class", buttonClass);
        nextReadingButton.SetAttr("tabindex", "-1");
				button.SetAttr("class", buttonClass);
        nextReadingButton.SetAttr("data-content", localizer.getStringResource("next_reading"));
        nextReadingButton.SetAttr("data-dr-action", "next-reading");
        htmlRoot.AppendChild(nextReadingButton);
        }
      }
    else
      {
      // count 2 with five assignments reads "3 of 5 Complete".
      String progressText = String.format("%1$d of %2$d Complete", count + 1, d.getAssignments().items.size());
      otXmlElement viewCompleted = new otXmlElement("p");
      viewCompleted.SetAttr("data-content", progressText);
      button.AppendChild(viewCompleted);
      String referenceText = ((DailyReadingAssignment)r).getReferenceText(false);
			if (referenceText == null)
				{
				referenceText = "";
				}
      String nextReading = StringResources.localizer.getStringResource("dr_next_XSX");
      nextReading = OtString.formatNamedToString(nextReading, referenceText);
      otXmlElement nextReadingContent = new otXmlElement("p");
      nextReadingContent.SetAttr("data-content", nextReading);
      button.AppendChild(nextReadingContent);
      }
    rootJson.putString("html", otXmlElement.OuterXml(htmlRoot));

    JsonObjectWrapper jsonLocation = new JsonObjectWrapper();
    otVerseLocation startVerse = (otVerseLocation)startLocation;
    // Verses are written only as a pair; otherwise a set anchor string is written, and with
    // neither the location object stays empty.
    if (startVerse == null || (otVerseLocation)endLocation == null)
      {
      String anchor = (String)this.anchor;
			if (anchor != null)
				{
      	jsonLocation.putString("anchor", anchor);
				}
      }
    else
      {
      jsonLocation.putValue("startVerse", startVerse.AsJson());
      jsonLocation.putValue("endVerse", ((otVerseLocation)endLocation).AsJson());
      }
    rootJson.putObject("location", jsonLocation);
    return rootJson;
    }

  /**
   * Returns the string indices of matching table entries, or null when no entry falls between the
   * bounds; a findRange pass that rejects every entry still gives an empty array. Matches are not
   * merged, so one string matched at two rotations is listed twice.
   */
  public IntArray findIndices(String prefix, boolean forward, boolean backward, boolean findRange, int min, int max)
    {
		IntArray m;
    String beginValue = prefix;
    int length = prefix.length();
    Character marker = '$';

      
    if (!forward && !backward)
			{
      // exact match of the whole string followed by the marker
      int foundIndex = binarySearch(String.format("%1$s%2$c", prefix, marker));
      // Here the entry is the whole string, so the range test uses prefix.length() instead of
      // decoding bytes.
      if (foundIndex >= 0 && (!findRange || (length >= min && length <= max)))
        {
				m = new IntArray(1);
        m.values[0] = foundIndex;
        }
      else
        {
        m = null;
        }
			}
    else
      {
      if (!backward)
        {
        // Forward only: prefix "bc" begins at "bc$", which matches "bc$a", the rotation of "abc"
        // by 1.
        beginValue = String.format("%1$s%2$c", prefix, marker);
        }
      else if (!forward)
				{
				// Backward only: the marker leads, so "$ab" matches "$abc", which is "abc" rotated
				// by its full length. With both flags beginValue stays the bare prefix and matches
				// it at any rotation.
				beginValue = String.format("%2$c%1$s", prefix, marker);
				}
      int max1 = -1;
			String endValue;
      if (!backward)
        {
        // '%' directly follows '$', so the range holds exactly the entries that start with prefix
        // and then '$'.
        endValue = String.format("%1$s%2$c", prefix, '%');
        }
      else
				{
				// the upper bound is the begin value with its last incrementable character increased by one
				int lastCharacter = beginValue.length() - 1;
        while (lastCharacter >= 0 && beginValue.charAt(lastCharacter) == Character.MAX_VALUE)
					{
					lastCharacter--;
					}
				// No character can be raised (beginValue empty or all Character.MAX_VALUE), so the
				// range runs to the last entry; an empty prefix with both flags thus spans every
				// entry.
				if (lastCharacter < 0)
					{
          max1 = count - 1;
          endValue = null;
					}
				else
					{
					MutableText text = new MutableText(beginValue);
					char value = text.charAtIndex(lastCharacter);
					text.setCharAt(++value, lastCharacter);
					endValue = text.buffer.toString();
					}
        }
      int min1 = binarySearch(beginValue);
			if (min1 < 0)
				{
				// Undoing -(insertion point + 1) makes min1 the first entry not below beginValue.
				min1 = -min1 - 1;
				}
      if (endValue != null)
        {
        int endIndex = binarySearch(endValue);
        // A hit at endIndex excludes that entry; a miss of -5 means insertion point 4, so the last
        // entry below endValue is 3.
        max1 = (endIndex >= 0)  ?  endIndex - 1 : -endIndex - 2;
        }
      if (max1 >= min1)
        {
        int setCount = max1 - min1 + 1;
        if (!findRange)
          {
          m = new IntArray(setCount);
          for (int arrayIndex = 0; arrayIndex < setCount; arrayIndex++)
            {
            m.values[arrayIndex] = min1 + arrayIndex;
            }
          }
        else
          {
          // keep only the entries whose decoded string length lies within the range
          boolean[] processedArray = new boolean[setCount];
          // The first pass stores each verdict and counts the passes so the result can be sized
          // exactly; the second pass copies the passing positions in order.
          int passedCount = 0;
          for (int n1 = min1; n1 <= max1; n1++)
            {
            synchronized(lock)
              {
              int stringIndex = ((BitPackedReader)anchor).readBitsFrom(n1);
              IndexedCounter offsets = (IndexedCounter)endLocation;
              int charCount;
              if (offsets == null)
                {
                charCount = 0;
                }
              else
                {
                int head = offsets.sumBefore(stringIndex);
                int tail = offsets.sumBefore(stringIndex + 1);
                int len = tail - head;
                byte[] bytes = new byte[len];
                for (int byteIndex = head; byteIndex < tail; byteIndex++)
                  {
                  bytes[byteIndex - head] = ((ByteStore)startLocation).getByte(byteIndex);
                  }
                ByteArrayBuffer buffer = new ByteArrayBuffer(bytes, len, true);
                charCount = otEncoding.Utf8().GetCharCount(buffer, 0, len);
                }
              boolean passed = charCount >= min && charCount <= max;
              processedArray[n1 - min1] = passed;
              if (passed)
                {
                passedCount++;
                }
              }
            }


          m = new IntArray(passedCount);
          int indexConvert = 0;
          for (int arrayIndex = 0; arrayIndex < setCount; arrayIndex++)
            {
            if (processedArray[arrayIndex])
              {
              m.values[indexConvert++] = min1 + arrayIndex;
              }
            }
          }
        }
      else
        {
        m = null;
        }
      }
    if (m == null)
			{
			return null;
			}
		// Turns each matched table position into its string index, in place.
		synchronized(lock)
			{
			int setCount = m.length;
			for (int resultIndex = 0; resultIndex < setCount; resultIndex++)
				{
				m.values[resultIndex] = ((BitPackedReader)anchor).readBitsFrom(m.values[resultIndex]);
				}
			}
		return m;
    }


  /**
   * Needs the entries sorted ascending by rotated string. Returns the matching position, or -(lo +
   * 1) on a miss: for entries "a$", "b$", "d$" and value "c$", lo ends at 2 and the result is -3.
   */
  public int binarySearch(String value)
    {
    synchronized(lock)
      {

        
      int lo = 0;
      int hi = count - 1;
			boolean found = false;
      int mid = 0;

            
      while (lo <= hi && !found)
        {

        long compareValue = getRotatedString(mid = (lo + hi) >> 1).compareTo(value);
        
 
        if (compareValue < 0)
          {
          lo = mid + 1;
          }
        else if (compareValue > 0)
          {
          hi = mid - 1;
          }
        else
          {
					found = true;
          }
        }


      return (found)  ?  mid : -(lo + 1);
      }
    }

   
  /**
   * endLocation holds cumulative byte lengths, so the string's bytes run from sumBefore(index) to
   * sumBefore(index + 1) in startLocation and are decoded as UTF-8; a negative span gives null.
   */
  public String readString(int index)
    {
    int head;
    int tail;
    synchronized(lock)
      {
      head = ((IndexedCounter)endLocation).sumBefore(index);
      tail = ((IndexedCounter)endLocation).sumBefore(index + 1);
      }
    int len = tail - head;


    if (len < 0)
      {
      return null;
      }
    else
			{
			ByteStore rawBytes = (ByteStore)startLocation;
			ByteArrayBuffer buffer = new ByteArrayBuffer(len);
			for (int arrayIndex = 0; arrayIndex < len; arrayIndex++)
				{
				buffer.data[arrayIndex] = rawBytes.getByte(head + arrayIndex);
				}
			return otEncoding.Utf8().GetString(buffer);				
			}
    }

  /**
   * Returns the string named at this position, turned at its stored rotation with '$' at the seam:
   * "abc" at rotation 1 gives "bc$a", and at 3 gives "$abc". Gives null without an offsets table
   * or a readable string; rotation must lie between 0 and the string length.
   */
  public String getRotatedString(int idxGuid)
    {
    if ((IndexedCounter)endLocation != null)
      {
      int stringIndex = ((BitPackedReader)anchor).readBitsFrom(idxGuid);
      int rotation = ((BitPackedReader)readingSource).readBitsFrom(idxGuid);
      String szRef = readString(stringIndex);
			if (szRef != null)
				{
        // the text from the rotation point, then the marker, then the text before the rotation point
        int refLen = szRef.length();
        char[] rottenData = new char[refLen + 1];
				int outIndex = 0;
        for (int refIndex = rotation; refIndex < refLen; refIndex++)
					{
					rottenData[outIndex++] = szRef.charAt(refIndex);
					}
				rottenData[outIndex++] = '$';
        for (int refIndex = 0; refIndex < rotation; refIndex++)
					{
					rottenData[outIndex++] = szRef.charAt(refIndex);
					}
        return new OtString(rottenData, rottenData.length).value;
				}
      }
		return null;
    }


  /**
   * Only nodeKind 1 reacts to the press message, which is compared by reference and then by
   * content; every message, that one included, still reaches the superclass handler afterwards.
   */
  public void HandleNotification(ComparableObject from, String message, ComparableObject payload)
    {

		switch (nodeKind)
			{
			case 1:
				if ((message == "DAILY_READING_BUTTON_PRESSED")  ||  StringUtils.equals(message, "DAILY_READING_BUTTON_PRESSED"))
					{
					ValueHashTable params = BaseRecord.<ValueHashTable>asType(payload, ValueHashTable.class);
					OtString action = (params == null)  ?  null :
						BaseRecord.<OtString>asType(params.getByName("action"), OtString.class);
					// "next-reading" is the data-dr-action value AsJson puts on the extra button;
					// this method only sets the flag and never clears it.
					if ((action != null) &&  action.equalsWithCase("next-reading", true))
						{
						nextReading = true;
						}


					// The task is queued only when owner is set, and owner must then be a
					// DailyReadingManager; it is built with this node and the code 8.
					DailyReadingManager manager = (DailyReadingManager)owner;
					if (manager != null)
						{
						otTask.Run(new DispatchingTask(manager, this, 8));
						}	
					}
				super.HandleNotification(from, message, payload);
				break;
      default:
				super.HandleNotification(from, message, payload);
        break;
			}
    }


	public ComparableObject owner;


	/**
	 * These four fields change type by method: AsJson reads a SharedMarker, two otVerseLocations
	 * and an anchor String, while the search methods read a rotation reader, a byte store,
	 * cumulative lengths and a string-index reader.
	 */
	public Listener readingSource;
	public ComparableObject startLocation;
	public ComparableObject endLocation;
	public Object anchor;


	/**
	 * Serves both as the TemplateDay in AsJson and as the monitor that guards the search readers.
	 */
	public Object lock;
	/**
	 * Shown as count + 1 in AsJson; in the search methods it is the number of table entries.
	 */
	public int count;
	public int position;


	public final int nodeKind;


	public boolean nextReading;
	}
