/*
 * Builds JavaScript statements for a web text view as strings; nothing is executed here. Each
 * method gathers its arguments as JSON, quoted ids or CSS text and hands a dotted function path
 * plus the argument text to buildCall, which wraps them as func(params);. buildHighlightStyle
 * composes per-highlight CSS and sends it through buildCssReady.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otReader.webTextView.otWebTextView;

public class WebScriptCalls extends ComparableObject
{
  public static OtString buildAddHighlights(Annotation annotation)
  {
    String call = OtString.joinVarargs(".", "BiblePlus", "Annotations", "Highlights", "addHighlights");
    // The single annotation is wrapped in brackets so addHighlights receives a one-element array,
    // the same shape buildAddHighlightsDocument passes for a whole list.
    OtString params = OtString.format("document, [%1$s]", ((JsonObjectWrapper) annotation.ToJsonValue()).json.toString());

    return buildCall(call, params.value);
  }
  public static OtString buildAddHighlightsDocument(ElementList highlights)
  {
    String result = OtString.joinVarargs(".", "BiblePlus", "Annotations", "Highlights", "addHighlights");
    OtString params = OtString.format("document, %1$s", ((JsonArrayList) highlights.ToJsonValue()).array.toString());

    return buildCall(result, params.value);
  }

  /**
   * Ids go out as quoted strings and the content as a double-quoted literal; startId 5, endId 9,
   * content ab and no options give webTextView.addContent('5', '9', "ab", {});.
   */
  public static OtString buildAddContent(String content, long startId, long endId, JsonObjectWrapper options)
  {
    String functionName = OtString.joinVarargs(".", "webTextView", "addContent");

    // Escape backslashes and double quotes for the JavaScript string literal
    TextBuffer buffer = new TextBuffer(content);
    // Backslashes are escaped before quotes; in the other order the backslash added in front of a
    // quote would be doubled again.
    buffer.ReplaceFirstAny("\\", "\\\\", false);
    buffer.ReplaceFirstAny("\"", "\\\"", false);

    OtString formattedInput = OtString.format("'%1$d', '%2$d', \"%3$s\", %4$s", startId, endId, buffer.builder.toString(), options != null ? options.json.toString() : "{}");

    return buildCall(functionName, formattedInput.value);
  }

  /**
   * Converts each item through toNoteElement, so every item must be an Annotation, and
   * toNoteElement turns a null one into an empty object.
   */
  public static JsonArrayList convertNotes(ElementList notes)
  {
    JsonArrayList result = new JsonArrayList();

    for (int i = 0; i < notes.items.size(); i++)
    {
      result.addValue(toNoteElement((Annotation) notes.getItem(i)));
    }

    return result;
  }
  public static OtString buildCssReady(OtString css, OtString className, boolean ready)
  {
    // css and className are serialized as JSON strings, so they arrive quoted and escaped, while
    // ready is a bare true or false.
    TextBuffer buffer = new TextBuffer(((JsonScalarValue) css.ToJsonValue()).toJsonString());
    buffer.AppendFormat(", %1$s, %2$s", ((JsonScalarValue) className.ToJsonValue()).toJsonString(), ready ? "true" : "false");

    String result = OtString.joinVarargs(".", "BiblePlus", "Core", "cssReady");
    String params = buffer.builder.toString();

    return buildCall(result, params);
  }

  public static OtString setCoreTextView(otWebTextView view)
  {
    String param = view.ToJsonValue().toJsonString();
    String callName = OtString.joinVarargs(".", "BiblePlus", "TextView", "setCoreTextView");

    return buildCall(callName, param);
  }
  public static OtString addNotes(
          ElementList notes)
  {
    String call = OtString.joinVarargs(".", "BiblePlus", "Annotations", "addNotes");
    OtString params = OtString.format("document, %1$s", convertNotes(notes).array.toString());

    return buildCall(call, params.value);
  }

  /**
   * Highlight type 1 gets a text-shadow rule plus a background colour, type 2 a gradient
   * underline, and any other type only the shared repeat, size and position rule. A disabled
   * highlight sends empty CSS for the same hl-style-<id> class name.
   */
  public static OtString buildHighlightStyle(Highlighter highlight, boolean enabled)
  {
    OtString highlightStyleClassName = OtString.format("hl-style-%1$d", highlight.GetObjectId());

    if(!enabled)
    {
      OtString noChars = new OtString("");
      return buildCssReady(noChars, highlightStyleClassName, false);
    }

    TextBuffer result = new TextBuffer();

    OtString objClassName = OtString.format(".hl-%1$d", highlight.GetObjectId());
    // The red, green and blue columns form an r,g,b triple placed inside rgba(...), e.g.
    // 255,200,0.
    OtString rgbColor = OtString.format("%1$d,%2$d,%3$d", highlight.getInt64AtColumnNamed("red"), highlight.getInt64AtColumnNamed("green"), highlight.getInt64AtColumnNamed("blue"));

    boolean isLightHighlight = (highlight.getInt64AtColumnNamed("highlight_type") == 1);
    boolean isUnderlineHighlight = (highlight.getInt64AtColumnNamed("highlight_type") == 2);

    String selector = objClassName.value;
    String color = rgbColor.value;

    if(isLightHighlight)
    {
      result.AppendFormat("%1$s { text-shadow: .25em 0px 7px rgba(%2$s, .4), -.15em 0px 7px rgba(%2$s, .4)}", new Object[] { selector, color });
    }

    if(isLightHighlight)
    {
      // Intensity scales the alpha: intensity 50 gives alphaFrom 50 × 0.01 × 0.14 = 0.07 and a
      // background alpha alphaTo of 0.17.
      double alphaFrom = highlight.getInt64AtColumnNamed("intensity") * 0.01 * 0.14;
      double alphaTo = 0.1 + alphaFrom;

      // The gradient built here is not used
      OtString.format("rgba(%1$s, %3$f) 0%%, rgba(%1$s, %2$f) 100%%", color, alphaTo, alphaFrom + 0.3);

      result.AppendFormat(
              "%1$s {" +
                      "             background-color: rgba(%2$s, %3$f);        }",
              new Object[] { selector, color, Double.valueOf(alphaTo) });
    }
    else if(isUnderlineHighlight)
    {
      // For underlines intensity 50 gives 50 × 0.01 × 0.8 + 0.2 = 0.6, so the alpha stays at or
      // above 0.2 for any non-negative intensity.
      double alphaFrom = highlight.getInt64AtColumnNamed("intensity") * 0.01 * 0.8 + 0.2;

      OtString rgbaFrom = OtString.format("rgba(%1$s,%2$f)", color, alphaFrom);
      // Both stops use one colour, so the gradient paints a solid band whose height comes from the
      // background-size set below.
      OtString gradientStops = OtString.format("%1$s 100%%, %1$s 100%%", rgbaFrom.value);
      OtString colorStops = OtString.format("color-stop(0, %1$s), color-stop(1, %1$s)", rgbaFrom.value);

      result.AppendFormat(
              "%1$s {" +
                      "             background-image: -ms-linear-gradient(top,                        %2$s); /* IE10 Consumer Preview */" +
                      "             background-image: -moz-linear-gradient(top,                       %2$s); /* Mozilla Firefox */" +
                      "             background-image: -o-linear-gradient(top,                         %2$s); /* Opera */" +
                      "             background-image: -webkit-gradient(linear, left top, left bottom, %3$s); /* Webkit (Safari/Chrome 10) */" +
                      "             background-image: -webkit-linear-gradient(top,                    %2$s); /* Webkit (Chrome 11+) */" +
                      "             background-image: linear-gradient(to bottom,                      %2$s); /* W3C Markup, IE10 Release Preview */" +
                      "         }",
              new Object[] { selector, gradientStops.value, colorStops.value });
    }

    // Default for every type except underline; underlines take full width and pen_thickness pixels
    // instead, e.g. 3 gives 100% 3px.
    OtString size = new OtString("50% 100%");

    if(isUnderlineHighlight)
    {
      size = OtString.format("100%% %1$dpx", Long.valueOf(highlight.getInt64AtColumnNamed("pen_thickness")));
    }

    // Light highlights are positioned at the top; all others, underlines included, sit at 96% so
    // the band lies near the bottom of the text.
    String alphaAsString = isLightHighlight ? "top" : "96%";

    result.AppendFormat(
            "%1$s {" +
                    "         background-repeat: repeat-x;" +
                    "         background-size: %2$s;" +
                    "         background-position: center %3$s;" +
                    "     }",
            new Object[] { selector, size.value, alphaAsString });

    return buildCssReady(new OtString(result.builder.toString()), highlightStyleClassName, false);
  }

  public static OtString removeHighlight(long highlightId)
  {
    String callName = OtString.joinVarargs(".", "BiblePlus", "Annotations", "Highlights", "removeHighlight");
    // The id is sent as a quoted string, e.g. 42 gives
    // BiblePlus.Annotations.Highlights.removeHighlight("42");.
    return buildCall(callName, String.format("\"%1$d\"", Long.valueOf(highlightId)));
  }

  public static OtString removeNote(long noteId)
  {
    String callName = OtString.joinVarargs(".", "BiblePlus", "Annotations", "removeNote");

    OtString param = OtString.format("\"%1$d\"", noteId);

    return buildCall(callName, param.value);
  }

  public static OtString updateNoteIcon(
          Annotation note) {
    String callName = OtString.joinVarargs(".", "webTextView", "updateNoteIcon");
    // Icon variant 1 matches the data-icon that toNoteElement writes into the note anchor.
    OtString icon = note.getIconName(1);
    OtString param = OtString.format("\"%1$d\", \"%2$s\"", note.GetObjectId(), icon.value);
    return buildCall(callName, param.value);
  }

  public static OtString setSearchHits(ObjectList hits, WordBookmark location)
  {
    String callName = OtString.joinVarargs(".", "BiblePlus", "TextView", "Search", "setSearchHits");
    TextBuffer textBuffer = new TextBuffer();

    // Null hits become the literal null; the location is appended as a second argument only when
    // present, so the call has one or two arguments.
    if (hits != null)
    {
      String params = ((JsonArrayList) hits.ToJsonValue()).array.toString();
      textBuffer.AppendOTString(new OtString(params));
    }
    else
    {
      textBuffer.AppendString("null");
    }

    if (location != null)
    {
      textBuffer.AppendFormat(", %1$s", ((JsonObjectWrapper) location.ToJsonValue()).json.toString());
    }
    return buildCall(callName, textBuffer.builder.toString());
  }

  public static OtString setVerticalOffset(int offset, int offset2) {
    String callName = OtString.joinVarargs(".", "webTextView", "setVerticalOffset");
    String param = String.format("%1$d, %2$d", Integer.valueOf(offset), Integer.valueOf(offset2));
    return buildCall(callName, param);
  }

  public static JsonObjectWrapper toNoteElement(Annotation note)
  {
    // The note's JSON gains an html field holding an anchor with class note, the note id in
    // data-noteid and the icon in data-icon; a null note yields an empty JSON object instead.
    if (note != null)
    {
      JsonObjectWrapper json = asType(note.ToJsonValue(), JsonObjectWrapper.class);
      otXmlElement anchor = new otXmlElement("a", null);

      anchor.SetAttr("class", "note");
      anchor.SetAttr("data-noteid", String.format("%1$d", Long.valueOf(note.GetObjectId())));
      anchor.SetAttr("data-icon", note.getIconName(1).value);
      json.putString("html", otXmlElement.OuterXml(anchor));

      return json;
    }

    return new JsonObjectWrapper();
  }

  /**
   * Joins the function path and argument text into one statement, e.g. buildCall("a.b", "1, 2")
   * gives a.b(1, 2);.
   */
  public static OtString buildCall(String func, String params)
  {
    return OtString.format("%1$s(%2$s);", func, params);
  }
}
