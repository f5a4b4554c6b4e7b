package quabevio.melvovio.util;

import android.app.SearchableInfo;

import java.lang.reflect.Method;

/**
 * Calls setSearchableInfo(SearchableInfo) on a search view by reflection. A missing method is
 * printed and the call is skipped.
 */
class setSearchableInfoHelper {

	public void setSearchableInfo(Object searchview, Object searchableinfo) {
		Method _setSearchableInfo = null;
		try {
			_setSearchableInfo = searchview.getClass().getMethod("setSearchableInfo", SearchableInfo.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (_setSearchableInfo != null) {
			try {
				_setSearchableInfo.invoke(searchview, searchableinfo);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
