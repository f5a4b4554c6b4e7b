/*
 * Forwards each dialog button click, with the dialog and the button value, to one static handler,
 * and holds no state of its own.
 */
package quabevio.melvovio.store.product;

import android.content.DialogInterface;

public final class ProductDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProductFragment$onCreateView$5.onDialogButtonClicked(dialogInterface, i);
    }
}
