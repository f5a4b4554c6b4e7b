package core.otRelatedContent.results;

import unnamed.CancelToken;
import unnamed.Listener;
import unnamed.ObjectArray;

/** Section in a Related Content list. */
public interface IRCSection extends Listener {

    /** Gets the section title. */
    String GetTitle();

    /** Loads section data limited by the given item count.
     * The given token may be used to cancel the task. */
    ObjectArray LoadData(int limit, CancelToken token);

    /** Loads section data.
     * The given token may be used to cancel the task. */
    ObjectArray LoadData(CancelToken token);

}
