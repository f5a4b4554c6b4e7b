/*
 * Builds a text selection from JSON: a required range, an optional client rectangle, the selected
 * text, a verse-selection flag and a list of highlight ids. It returns null when the input or its
 * range object is absent.
 */
package unnamed;

import core.otBook.util.otLocationRange;

public final class TextSelection extends ComparableObject {
  public RectBox clientPosition;
  public boolean isVerseSelection;
  public otLocationRange range;
  public ObjectArray highlightIds;
  public OtString selectedText;

  public static TextSelection fromJson(JsonObjectWrapper jsonObjectWrapper) {
    RectBox position;
    JsonObjectWrapper rangeJson;
    if (jsonObjectWrapper == null || (rangeJson = jsonObjectWrapper.getObject("range")) == null) {
      return null;
    }
    otLocationRange range = otLocationRange.fromJson(rangeJson);
    JsonObjectWrapper positionJson = jsonObjectWrapper.getObject("clientPosition");
    // Without a clientPosition object, the position stays null rather than becoming a zero
    // rectangle.
    if (positionJson != null) {
      int left = positionJson.getInt("left");
      int top = positionJson.getInt("top");
      int width = positionJson.getInt("width");
      int height = positionJson.getInt("height");
      position = new RectBox(left, top, width, height);
    } else {
      position = null;
    }
    OtString otString = new OtString(jsonObjectWrapper.getString("selectedText"));
    TextSelection textSelection = new TextSelection();
    textSelection.range = range;
    textSelection.clientPosition = position;
    textSelection.selectedText = otString;
    // This empty array is replaced at the end by the filtered list, so the returned selection
    // always has a list, which is empty when highlightIds is missing.
    ObjectArray objectArray = new ObjectArray(Long.class, 0);
    textSelection.highlightIds = objectArray;
    textSelection.isVerseSelection = jsonObjectWrapper.isBooleanValue("isVerseSelection");
    jsonObjectWrapper.getArray("parsings");
    ObjectList2 objectList2 = new ObjectList2(Long.class);
    JsonArrayList array = jsonObjectWrapper.getArray("highlightIds");
    if (array != null) {
      int i = 0;
      while (i < array.array.length()) {
        Object value = array.array.opt(i);
        // Entries go through toLong, so "42" and 3.7 become 42 and 3, and true becomes 1. JSON
        // null, 0, negatives and unparsable text end up at 0 or less, and the check below drops
        // them.
        long id = value != null ? JsonValueConverter.toLong(value) : 0L;
        // Only positive ids are kept
        if (id > 0) {
          objectList2.addItem(id);
        }
        i++;
      }
    }
    textSelection.highlightIds = objectList2.toTypedList();
    return textSelection;
  }
}
