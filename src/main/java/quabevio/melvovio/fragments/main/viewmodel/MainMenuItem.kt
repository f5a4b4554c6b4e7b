/*
 * Lists the toolbar entries that menuItemClicked uses to identify the tapped item.
 */
package quabevio.melvovio.fragments.main.viewmodel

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
