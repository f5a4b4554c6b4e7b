/*
 * One click listener class serves two buttons of the bookmarks-and-clips fragment: kind 0 forwards
 * the click to the sort handler, and every other kind forwards it to the close handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.BookmarksAndClipsFragment;

public final class BookmarksClickListener
    implements View.OnClickListener {
  public final int kind;
  public final BookmarksAndClipsFragment fragment;

  public BookmarksClickListener(BookmarksAndClipsFragment fragment, int i) {
    this.kind = i;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        this.fragment.onSortClick(view);
        return;
      default:
        this.fragment.onCloseClick(view);
        return;
    }
  }
}
