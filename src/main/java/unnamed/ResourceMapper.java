/*
 * Function1 adapter chosen by kind. Kinds 0 to 2 pass a Resources to one of three activities' dark
 * mode checks. Any other kind treats the argument as a Drawable for
 * StoreListAdapter.onCoverLoadStart.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.store.adapters.StoreListAdapter;

import com.melvovio.bible.BaseActivity;

import kotlin.jvm.functions.Function1;

public final class ResourceMapper implements Function1 {
	public final int kind;

	public ResourceMapper(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object resources) {
		switch (kind) {
			case 0:
				return BaseActivity.isDarkMode2((Resources) resources);
			case 1:
				return DialogActivity.isDarkMode((Resources) resources);
			case 2:
				return OTAudioActivity.isDarkMode4((Resources) resources);
			default:
				return StoreListAdapter.onCoverLoadStart((Drawable) resources);
		}
	}
}
