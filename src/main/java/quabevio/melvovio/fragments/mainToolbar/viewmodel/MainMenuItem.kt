/*
 * Lists the menu entries that menuItemClicked can receive as its item.
 */
package quabevio.melvovio.fragments.mainToolbar.viewmodel

enum class MainMenuItem {
    Drawer,
    Library,
    DailyReading,
    Store,
    Settings,
    Search,
    Ribbon,
    Lock,
    StudyCenter,
}
