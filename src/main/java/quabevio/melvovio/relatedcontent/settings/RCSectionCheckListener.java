/*
 * Sends a related-content section's checkbox toggle to one of two RCSectionController handlers.
 * The handler is chosen by the mode fixed at construction and receives the section config, the
 * button and the new checked state.
 */
package quabevio.melvovio.relatedcontent.settings;

import android.widget.CompoundButton;

import core.otRelatedContent.config.RCSectionConfig;

public final class RCSectionCheckListener
        implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final RCSectionConfig config;

    public RCSectionCheckListener(RCSectionConfig sectionConfig, int mode) {
        this.mode = mode;
        this.config = sectionConfig;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        RCSectionConfig config = this.config;
        // Mode 0 toggles whether the section is enabled. Every other mode value falls to default
        // and updates the section's hide-zero-results setting.
        switch (mode) {
            default: {
                RCConfiguration.RCSectionController.onHideZeroResultsChanged(config, compoundButton, isChecked);
                break;
            }
            case 0: {
                RCConfiguration.RCSectionController.onEnabledChanged(config, compoundButton, isChecked);
            }
        }
    }
}
