/*
 * Acts as a "more results" entry that hands out the rest of a section's items on demand. It either
 * wraps a ready array, or holds a section weakly together with how many of its items are already
 * shown. LoadMore loads that section's full data, caches it, and the remaining count derived from
 * the cache feeds the title. DropCachedItems clears the cache so that the next LoadMore reloads.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.WeakFileHolder;
import unnamed.StringResources;
import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.CancelToken;

public class RCMoreItem extends ComparableObject implements IRCItem {

	private int mLoadedCount = 0;

	private Object mLoadMoreLock = new Object();
	private Object mSectionItemsLock = new Object();
	/**
	 * Stays zero until section items are cached, so GetTitle shows the plain "more" label until a
	 * load has completed.
	 */
	private int mMoreCount = 0;

	private WeakFileHolder mSection;
	private ObjectArray mItems;
	private ObjectArray mSectionItems;

	public void DropCachedItems() {
		synchronized (mSectionItemsLock) {
			mSectionItems = null;
		}
	}

	public int GetMoreCount() {
		return this.mMoreCount;
	}

	@Override
	public String GetSubtitle() {
		return null;
	}

	@Override
	public String GetTitle() {
		final int itemCount = this.GetMoreCount();
		if (itemCount > 0) {
			return String.format(
				StringResources.localizer.getStringResource("search_show_XdX_more_results"),
				itemCount
			);
		} else {
			return StringResources.localizer.getStringResource("rg_more");
		}
	}

	public boolean HasLoadedMore() {
		return this._getCachedSectionItems() != null || this.mItems != null;
	}

	public RCMoreItem() {

	}

	/**
	 * A wrapped array is returned directly. Otherwise the load runs under mLoadMoreLock, so
	 * concurrent callers load the section once and later callers get the cache.
	 */
	public ObjectArray LoadMore(CancelToken cancelToken) {
		if (this.mItems != null) {
			return this.mItems;
		}

		synchronized (mLoadMoreLock) {
			// Double check if it's been loaded in the mean time
			final ObjectArray cachedSectionItems = this._getCachedSectionItems();
			if (cachedSectionItems != null)
				return cachedSectionItems;

			do {
				final WeakFileHolder section = this.mSection;
				if (section == null) break;

				final IRCSection ircSection = (IRCSection) section.reference.get();
				if (ircSection == null) break;

				// Loads with the section's default limit. A cancelled load is still returned to
				// this caller but is never cached, so the next call loads again.
				final ObjectArray sectionItems = ircSection.LoadData(cancelToken);

				// set the cache, if not cancelled
				if (!cancelToken.cancelled.get()) {
					this._setCachedSectionItems(sectionItems);
				}

				return sectionItems;

			} while (false);
		}

		// if no section is available, return an empty array
		return new ObjectArray(IRCItem.class, 0);
	}

	public ObjectArray _getCachedSectionItems() {
		synchronized (mSectionItemsLock) {
			return mSectionItems;
		}
	}

	public void _setCachedSectionItems(ObjectArray items) {
		synchronized (mSectionItemsLock) {
			mSectionItems = items;
			if (items != null) {
				// For example, 25 section items with 10 already shown give a remaining count of
				// 15.
				this.mMoreCount = items.length - this.mLoadedCount;
			} else {
				this.mMoreCount = 0;
			}
		}
	}

	public RCMoreItem(IRCSection section, int loadedItemCount) {
		this();
		mSection = new WeakFileHolder(section);
		mLoadedCount = loadedItemCount;
	}

	public RCMoreItem(ObjectArray items) {
		this();
		mItems = items;
	}
}
