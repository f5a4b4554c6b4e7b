/*
 * Makes one FragmentManager usable as an androidx Consumer for one of several change
 * notifications, chosen by a type code. accept casts its argument to the type that the code
 * expects (Configuration, Integer, MultiWindowModeChangedInfo or PictureInPictureModeChangedInfo).
 * It then hands the value and the manager to the matching static FragmentManager method.
 */
package unnamed;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerConsumer implements Consumer {
    /**
     * Codes 0 to 2 have their own branches, and any other value takes the picture-in-picture
     * branch. The code must match the kind of value this consumer receives, or the cast in accept
     * throws ClassCastException.
     */
    public final int type;
    public final FragmentManager fragmentManager;

    public FragmentManagerConsumer(FragmentManager fragmentManager, int i) {
        this.type = i;
        this.fragmentManager = fragmentManager;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        int i = this.type;
        FragmentManager fragmentManager = this.fragmentManager;
        switch (i) {
            case 0:
                FragmentManager.e(fragmentManager, (Configuration) obj);
                return;
            case 1:
                FragmentManager.a(fragmentManager, (Integer) obj);
                return;
            case 2:
                FragmentManager.d(fragmentManager, (MultiWindowModeChangedInfo) obj);
                return;
            default:
                FragmentManager.c(fragmentManager, (PictureInPictureModeChangedInfo) obj);
                return;
        }
    }
}
