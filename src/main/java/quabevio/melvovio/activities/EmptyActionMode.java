/*
 * An ActionMode with no menu, title or custom view: its getters return null or false, and its
 * setters do nothing except setTag, which uses ActionMode's own storage. Its only behaviour is
 * finish, which reports destruction to the callback given at construction.
 */
package quabevio.melvovio.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public class EmptyActionMode extends ActionMode {
    ActionMode.Callback mCallBack;

    public EmptyActionMode(ActionMode.Callback callBack) {
        super();
        mCallBack = callBack;
    }

    @Override
    public void finish() {
        // Each call notifies the callback again, so the callback receives this mode once per
        // finish.
        mCallBack.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public Menu getMenu() {
        return null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public boolean getTitleOptionalHint() {
        return false;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public boolean isTitleOptional() {
        return false;
    }

    @Override
    public void setCustomView(View view) {

    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    @Override
    public void setTitle(int resId) {

    }

    @Override
    public void setTitle(CharSequence title) {

    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {

    }
}
