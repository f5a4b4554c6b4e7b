/*
 * Forwards a favorite button click to the details fragment. The handler gets the stored product
 * and the clicked view, and the stored action picks the remove or add handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.AudioDetailsFragment;

/**
 * Click handler for the favorite buttons. Action 0 removes the item from favorites; any other
 * action adds it.
 */
public final class AudioFavoriteClickListener implements View.OnClickListener {
    public final int clickAction;
    public final AudioDetailsFragment fragment;
    public final LibraryProduct selectedItem;

    public AudioFavoriteClickListener(AudioDetailsFragment fragment, LibraryProduct item, int action) {
        this.clickAction = action;
        this.fragment = fragment;
        this.selectedItem = item;
    }

    @Override
    public final void onClick(View v) {
        int action = this.clickAction;
        AudioDetailsFragment fragment = this.fragment;
        LibraryProduct item = this.selectedItem;

        // Only 0 is tested, so any new action code falls into the add path unless it gets its own
        // case.
        switch (action) {
            case 0:
                fragment.onRemoveFavoriteClicked(item, v);
                break;
            default:
                fragment.onAddFavoriteClicked(item, v);
                break;
        }
    }
}
