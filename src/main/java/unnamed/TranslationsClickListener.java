/*
 * Click listener for the ReadingPlanPreferredTranslations screen. A type code fixed at
 * construction sends clicks to onBackClicked for code 0 or to onContinueClicked for any other
 * code. Each call passes the screen object and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanPreferredTranslations;

public final class TranslationsClickListener implements View.OnClickListener {
    public final int type;
    public final ReadingPlanPreferredTranslations translations;

    public TranslationsClickListener(ReadingPlanPreferredTranslations translations, int i) {
        this.type = i;
        this.translations = translations;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        ReadingPlanPreferredTranslations translations = this.translations;
        switch (i) {
            case 0:
                ReadingPlanPreferredTranslations.onBackClicked(translations, view);
                return;
            default:
                ReadingPlanPreferredTranslations.onContinueClicked(translations, view);
                return;
        }
    }
}
