/*
 * Holds the icon, title and click listener for one entry of a quick-action popup; QuickAction
 * reads these through the getters when it builds each entry's view.
 */
package quabevio.melvovio.epub.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ActionItem：行为项类
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	private View.OnClickListener listener;

	public Drawable getIcon() {
		return icon;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
