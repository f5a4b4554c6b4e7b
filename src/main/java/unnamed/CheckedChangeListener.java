/*
 * Serves as one checked-change callback for three unrelated targets, picked by the kind fixed at
 * construction. Each branch casts the stored target to the type that branch expects and forwards
 * it with the button and new state to a static method.
 */
package unnamed;

import android.widget.CompoundButton;

import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.relatedcontent.adapters.RCSectionAdapter;

import com.google.android.material.chip.Chip;

import core.otRelatedContent.query.IRCQueryBook;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Its runtime type must match kind: Chip for 0, LoginFragment for 1, IRCQueryBook otherwise. A
     * mismatch fails with ClassCastException at the cast when the first change arrives.
     */
    private final Object target;

    private final int kind;

    public CheckedChangeListener(Object target, int kind)
    {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (this.kind)
        {
            case 0:
            {
                Chip target = (Chip) this.target;
                Chip.a(target, buttonView, isChecked);
                break;
            }
            case 1:
            {
                LoginFragment target = (LoginFragment) this.target;
                LoginFragment.onShowPasswordToggled(target, buttonView, isChecked);
                break;
            }
            // Any kind other than 0 or 1 lands here.
            default: // 2
            {
                IRCQueryBook target = (IRCQueryBook) this.target;
                RCSectionAdapter.onBookToggled(target, buttonView, isChecked);
                break;
            }
        }
    }
}
