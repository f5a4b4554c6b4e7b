/*
 * Library view modes, each with a fixed integer id, which getFromId turns back into its mode.
 */
package quabevio.melvovio.fragments.library.models

import quabevio.melvovio.util.UIUtils

enum class LibraryViewModeEnum(val id: Int) {
    PHONE(0),
    POPUP(1),
    FULLSCREEN(2);

    companion object {
        fun getFromId(id: Int): LibraryViewModeEnum {

            return when (id) {
                PHONE.id -> {
                    PHONE
                }

                POPUP.id -> {
                    POPUP
                }

                FULLSCREEN.id -> {
                    FULLSCREEN
                }

                else -> {
                    // Any unmatched id, such as 7, falls back by device type: PHONE on phones,
                    // POPUP otherwise.
                    if (UIUtils.isPhone()) {
                        PHONE
                    } else {
                        // default to popup
                        POPUP
                    }
                }
            }
        }
    }
}
