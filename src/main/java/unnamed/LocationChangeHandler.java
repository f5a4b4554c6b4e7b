/*
 * A background task that moves a web text view to a new location in two phases. doTask calls a
 * page script with the pending location and a guid, then waits on a WaitableFlag.
 * HandleNotification takes notifications from that same page, stores the full location reported
 * back, and signals the flag when the reported guid matches. After the wait, doTask applies the
 * stored full location unless cancelled. The page is held weakly, so the task does nothing once it
 * is gone.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otReader.webTextView.otWebTextView;

import org.apache.commons.lang3.StringUtils;

public final class LocationChangeHandler extends ComparableObject implements PendingTask
{
    public ReadingLocation pendingLocation;
    public ReadingLocation fullLocation;
    public WeakFileHolder pageHolder;
    public WaitableFlag waiter;
    public String guid;
    
    @Override
    public final void HandleNotification(final ComparableObject comparableObject, final String s, final ComparableObject comparableObject2) {
        // Notifications from any other sender are ignored, by an identity comparison against the
        // weakly held page.
        if (comparableObject == this.pageHolder.reference.get()) {
            final String guid = this.guid;
            boolean b = false;
            if (s == "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE" || StringUtils.equals(s, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE")) {
                final ValueHashTable valueHashTable = ComparableObject.asType(comparableObject2, ValueHashTable.class);
                Object json = null;
                Object json2;
                if (valueHashTable == null) {
                    json2 = null;
                }
                else {
                    json2 = ComparableObject.asType(valueHashTable.ToJsonValue(), JsonObjectWrapper.class);
                }
                Object json3;
                if (json2 == null) {
                    json3 = null;
                }
                else {
                    json3 = ((JsonObjectWrapper)json2).getObject("location");
                }
                Object string;
                if (json2 == null) {
                    string = null;
                }
                else {
                    string = ((JsonObjectWrapper)json2).getString("guid");
                }
                // fullLocation below is replaced on every stage-two notification from the page,
                // even when the guid differs. It becomes null when the payload is not a
                // ValueHashTable.
                if (string != null && (string == guid || StringUtils.equals((String)string, guid))) {
                    b = true;
                }
                if (json2 != null) {
                    json = ReadingLocation.fromJson((JsonObjectWrapper)json3);
                }
                this.fullLocation = (ReadingLocation)json;
            }
            else if (s == "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE" || StringUtils.equals(s, "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE")) {
                // The single-stage form carries only the guid as an OtString and leaves
                // fullLocation untouched.
                final OtString otString = ComparableObject.asType(comparableObject2, OtString.class);
                if (otString != null) {
                    b = otString.equalsWithCase(guid, true);
                }
            }
            if (b) {
                this.waiter.signal();
            }
        }
    }
    
    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.webTextView.changeLocationEvent";
    }
    
    @Override
    public final void doTask(final CancelToken cancelToken) {
        final otWebTextView otWebTextView = (otWebTextView)this.pageHolder.reference.get();
        final ReadingLocation pendingLocation = this.pendingLocation;
        if (pendingLocation != null && otWebTextView != null) {
            // The script receives the location JSON and the guid quoted as a string, as in
            // beginChangeLocation(<json>, '<guid>').
            otWebTextView.RunJavascriptOnPage(WebScriptCalls.buildCall(OtString.joinVarargs(".", "BiblePlus", "TextView", "Location", "beginChangeLocation"), String.format("%1$s, '%2$s'", new Object[] { ((JsonObjectWrapper)pendingLocation.ToJsonValue()).json.toString(), this.guid })));
            // n is incremented only after a wait that saw no signal, so the loop makes at most 201
            // calls to awaitSignal(100) before giving up.
            int n = 0;
            // wait until cancelled, signalled by the page, or 200 waits have passed
            while (!cancelToken.cancelled.get() && !this.waiter.awaitSignal(100) && ++n <= 200) {
            }
            // A timeout is handled like a signal: whatever fullLocation holds at this point is
            // still applied.
            if (!cancelToken.cancelled.get()) {
                final ReadingLocation fullLocation = this.fullLocation;
                if (fullLocation != null) {
                    try {
                        // Errors from the full change are logged, not rethrown, so the task still
                        // completes.
                        otWebTextView._doFullLocationChange(fullLocation, cancelToken);
                    }
                    catch (otException ex) {
                        otLogger.Instance().LogError(String.format("Failed full location change: '%1$s'", new Object[] { ex.GetErrorMessage() }));
                    }
                }
            }
        }
    }
}
