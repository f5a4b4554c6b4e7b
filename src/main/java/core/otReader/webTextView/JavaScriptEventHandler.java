/*
 * Runs as a pending task that parses one JSON event string from the web page and routes it to the
 * owning otWebTextView. The JSON is either one object or an array of objects, each with "mName"
 * and "mData". doTask finds each named event and calls dispatchEvent, which matches the name
 * against known events and calls the matching view method. Unknown names, and some events on
 * static-content views, are posted to otNotificationCenter instead. Both webTextView and eventJson
 * must be assigned before doTask runs.
 */
package core.otReader.webTextView;

import core.otBook.util.otWindowLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.HyperlinkTarget;
import unnamed.JsonArrayList;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.JsonScalarValue;
import unnamed.JsonValueConverter;
import unnamed.PendingTask;
import unnamed.ReadingLocation;
import unnamed.TextSelection;

public final class JavaScriptEventHandler
    extends ComparableObject
    implements PendingTask
{
   /**
    * The view that receives every dispatched event; doTask dereferences it without a check.
    */
   public otWebTextView webTextView;
   /**
    * Raw JSON text, parsed only when doTask runs.
    */
   public String eventJson;

   /**
    * Each branch returns once handled. The one exception is a content request on a static-content
    * view, which drops through to the generic notification at the end.
    */
   public final void dispatchEvent(String name,
                                   JsonValueNode jsonData,
                                   CancelToken cancel)
   {
      // Cancellation is checked once before dispatch; a cancel raised later is seen only by the
      // view methods that receive the token.
      if (cancel.cancelled.get())
         return;
      otWebTextView thisPtr = webTextView;

      // The reference comparison matches interned literals quickly, and StringUtils.equals catches
      // equal strings built elsewhere; the same pair is used for every event name below.
      if (name == "WEB_TEXT_VIEW_PAGE_LOADED" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_PAGE_LOADED"))
      {
         thisPtr.PageLoaded(cancel);
         return;
      }

      if (name == "WEB_TEXT_VIEW_CHANGE_LOCATION" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_CHANGE_LOCATION"))
      {
         ReadingLocation locationInfo =
            ReadingLocation.fromJson(ComparableObject.asType(jsonData, JsonObjectWrapper.class));
         if (locationInfo != null)
            thisPtr.ChangeLocation(locationInfo, true, true);
         return;
      }

      if (name == "WEB_TEXT_VIEW_REQUEST_CONTENT" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_REQUEST_CONTENT"))
      {
         // Only dynamic content is fetched on request; static content skips this block.
         if (thisPtr.mStaticContent == false)
         {
            JsonObjectWrapper wrapper =
                ComparableObject.asType(jsonData, JsonObjectWrapper.class);
            // If mData is not a JSON object, both block ids default to 0, so FetchContent is
            // called with 0 and 0.
            long startBlock = wrapper == null ? 0 : wrapper.getLong("firstBlockId");
            long endBlock = wrapper == null ? 0 : wrapper.getLong("lastBlockId");
            webTextView.FetchContent(startBlock, endBlock, cancel);
            return;
         }
         // Static content falls through to the generic notification.
      }

      if (name == "WINDOW_LOCATION_UPDATE" ||
          StringUtils.equals(name,"WINDOW_LOCATION_UPDATE") ||
          name == "WINDOW_LOCATION_TITLE_UPDATE" ||
          StringUtils.equals(name,"WINDOW_LOCATION_TITLE_UPDATE"))
      {
         JsonObjectWrapper data =
             ComparableObject.asType(jsonData, JsonObjectWrapper.class);

         // Notify any other listeners
         if (thisPtr.mStaticContent)
         {
            otNotificationCenter.Instance().PostNotification(
                thisPtr, name,
                jsonData == null ? null : jsonData.getValueNode());
            return;
         }

         if (data != null)
         {
            // Both event names share this parsing; the name only decides whether the location or
            // the title is updated.
            otWindowLocationRange location = otWindowLocationRange.fromJsonWindow(data);
            if (name == "WINDOW_LOCATION_UPDATE" ||
                StringUtils.equals(name,"WINDOW_LOCATION_UPDATE"))
               thisPtr.UpdateLocation(location, cancel);
            else // WINDOW_LOCATION_TITLE_UPDATE
               thisPtr.UpdateTitle(location, cancel);
            return;
         }
         // A non-object payload for a dynamic view is dropped without logging.
         return;
      }

      if (name == "DID_READ_TEXT" ||
          StringUtils.equals(name,"DID_READ_TEXT"))
      {
         JsonObjectWrapper data =
             ComparableObject.asType(jsonData, JsonObjectWrapper.class);
         otWindowLocationRange readRange = null;

         if (data != null)
         {
            readRange = otWindowLocationRange.fromJsonWindow(data);

            if (readRange != null)
            {
               // Only a successfully parsed range is logged as read; a missing object or a range
               // that fails to parse falls to the warning below.
               thisPtr.LogReading(readRange);
               return;
            }
         }

         // Something bad happened, log a warning and get on with life.
         otLogger.Instance().LogWarning(
             String.format("Got DID_READ_TEXT with null range: window type %1$d, window ID %2$d, json %3$s",
                           thisPtr.mWindowType, thisPtr.mWindowId, data == null ? "<null>" : data.json.toString()));
         return;
      }

      if (name == "WEB_TEXT_VIEW_LOADED_CONTENT_RANGE" ||
          StringUtils.equals(name , "WEB_TEXT_VIEW_LOADED_CONTENT_RANGE"))
      {
         JsonObjectWrapper data =
             ComparableObject.asType(jsonData, JsonObjectWrapper.class);
         if (data != null)
            thisPtr.LoadedBlockRange(data.getLong("start"), data.getLong("end"));
         return;
      }

      if (name == "WEB_TEXT_VIEW_SELECTION_INFO" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_SELECTION_INFO"))
      {
         TextSelection selection =
             TextSelection.fromJson(ComparableObject.asType(jsonData, JsonObjectWrapper.class));
         thisPtr.UpdateSelection(selection);
         return;
      }

      if (name == "WEB_TEXT_VIEW_HYPERLINK_CLICKED" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_HYPERLINK_CLICKED"))
      {
         HyperlinkTarget target =
             HyperlinkTarget.fromJson(ComparableObject.asType(jsonData, JsonObjectWrapper.class));
         thisPtr.HyperlinkClicked(target);
         return;
      }

      if (name == "WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS"))
      {
         HyperlinkTarget target =
             HyperlinkTarget.fromJson(ComparableObject.asType(jsonData, JsonObjectWrapper.class));
         thisPtr.HyperlinkLongPressed(target);
         return;
      }

      if (name == "DID_VIEW_IMAGE" ||
          StringUtils.equals(name,"DID_VIEW_IMAGE"))
      {
         JsonObjectWrapper data = ComparableObject.asType(jsonData, JsonObjectWrapper.class);
         // The image is recorded only if every check below passes. Otherwise the whole payload is
         // logged as an error. For example, productId 0 or a missing "idref" logs and returns.
         String idref = data.getString("idref");
         JsonScalarValue thresholdValue = ComparableObject.asType(data.getValue("threshold"), JsonScalarValue.class);
         long productId = data.getLong("productId");
         long width = data.getLong("width");
         long height = data.getLong("height");

         // Some validation.
         if (productId <= 0 ||
             idref == null ||
             thresholdValue == null ||
             (thresholdValue.getValueType() != 5 &&
              thresholdValue.getValueType() != 3))
         {
            otLogger.Instance().LogError(
                String.format("Invalid image usage data: %1$s",
                              data.json.toString()));
            return;
         }

         // The accepted scalar is converted to a double before it is passed on.
         double threshold = JsonValueConverter.toDouble(thresholdValue.value);
         webTextView.MarkImageUsage(productId,
                                    idref,
                                    threshold,
                                    width,
                                    height);
         return;
      }

      if (name == "WEB_TEXT_VIEW_MOUSE_OVER" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_MOUSE_OVER"))
      {
         JsonObjectWrapper data = ComparableObject.asType(jsonData, JsonObjectWrapper.class);
         HyperlinkTarget target = HyperlinkTarget.fromJson(data);
         thisPtr.HyperlinkMouseOver(target);
         return;
      }

      if (name == "WEB_TEXT_VIEW_MOUSE_OUT" ||
          StringUtils.equals(name,"WEB_TEXT_VIEW_MOUSE_OUT"))
      {
         thisPtr.HyperlinkMouseOut();
         return;
      }

      // Any other event is passed on to listeners.
      otNotificationCenter.Instance().PostNotification(
          thisPtr, name,
          jsonData == null ? null : jsonData.getValueNode());
   }

   @Override
   public final String TaskName()
   {
      return "com.melvovio.biblestudy.webTextView.javaScriptEvent";
   }

   @Override
   public final void doTask(CancelToken cancel)
   {
      // A single-object payload is dispatched once; an array payload is dispatched element by
      // element in array order.
      JsonValueNode parsedEvent = JsonParser.parse(eventJson);

      JsonObjectWrapper event = ComparableObject.asType(parsedEvent, JsonObjectWrapper.class);
      if (event != null)
      {
         String name = event.getString("mName");
         if (name != null)
         {
            JsonValueNode jsonData = event.getValue("mData");

            try
            {
               dispatchEvent(name, jsonData, cancel);
            }
            catch (otException e)
            {
               otLogger.Instance().LogException("Uncaught Exception in otWebTextView::HandleEvent", e);
            }
         }
      }
      else {
         // Array elements that are not objects or lack "mName" are skipped silently.
         JsonArrayList array =
             ComparableObject.asType(parsedEvent, JsonArrayList.class);
         if (array != null) {
            int n = array.array.length();
            for (int i = 0; i < n; ++i) {
               JsonObjectWrapper event2 = array.getObjectAt(i);
               if (event2 != null) {
                  String name = event2.getString("mName");
                  if (name != null) {
                     JsonValueNode jsonData = event2.getValue("mData");
                     try {
                        dispatchEvent(name, jsonData, cancel);
                     } catch (otException e) {
                        otLogger.Instance().LogException("Uncaught Exception in otWebTextView::HandleEvent", e);
                     }
                  }
               }
            }
         }
      }
   }
}
