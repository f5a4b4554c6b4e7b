/*
 * Holds one annotation record together with a visibility flag that starts false and is changed
 * only through its setter.
 */
package quabevio.melvovio.audio.data;

import unnamed.CachedTableRecord;

public class AudioBookmarkData
{
	private final CachedTableRecord mAnnotation;

	private boolean isVisible = false;

	public AudioBookmarkData(final CachedTableRecord annotation)
	{
		mAnnotation = annotation;
	}

	public CachedTableRecord getAnnotation() { return mAnnotation; }

	public boolean isVisible() { return isVisible; }

	public void setVisible(boolean visible) { this.isVisible = visible; }
}
