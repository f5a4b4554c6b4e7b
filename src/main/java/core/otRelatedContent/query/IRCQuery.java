package core.otRelatedContent.query;

import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.ObjectArray;

/** Query for Related Content. */
public interface IRCQuery extends IRCItem {

    /** Builds the sections for this query.
     * The given token may be used to cancel the task. */
    ObjectArray GetSections(CancelToken token);

}
