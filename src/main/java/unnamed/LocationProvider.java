/*
 * A Listener that exposes a current verse location.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public interface LocationProvider extends Listener {
    otVerseLocation getLocation();
}
