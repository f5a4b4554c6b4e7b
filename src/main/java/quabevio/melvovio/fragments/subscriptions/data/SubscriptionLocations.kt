/*
 * Holds a Gson-deserialized ad configuration with one nullable entry per JSON key and lets callers
 * fetch an entry by SubscriptionLocationsEnum.
 */
package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

data class SubscriptionLocations(
    @SerializedName("resource_guide")
    val resourceGuide: ResourceGuideLocation?,

    @SerializedName("store_home")
    val storeHome: StoreHomeLocation?,

    @SerializedName("account_details")
    val accountDetails: AccountDetailsLocation?,

    @SerializedName("library_bar")
    val libraryBar: LibraryBarLocation?,

    @SerializedName("main_menu")
    val mainMenu: MainMenuLocation?,

    @SerializedName("recommended")
    val recommended: RecommendedLocation?,

    @SerializedName("first_run")
    val firstRun: FirstRunLocation?
) {
    /**
     * Each field's type is returned as SubscriptionAdLocation, so all of them must be subtypes of
     * it. The result is null when the JSON lacked that key, and also for PRODUCT_DETAIL, URL,
     * EXPIRATION_WARNING and UNKNOWN, which have no field here.
     */
    fun getLocationFromEnum(fromLocation: SubscriptionLocationsEnum): SubscriptionAdLocation? {
        return when (fromLocation) {
            SubscriptionLocationsEnum.RESOURCE_GUIDE -> resourceGuide
            SubscriptionLocationsEnum.STORE_HOME -> storeHome
            SubscriptionLocationsEnum.ACCOUNT_DETAILS -> accountDetails
            SubscriptionLocationsEnum.LIBRARY_BAR -> libraryBar
            SubscriptionLocationsEnum.MAIN_MENU -> mainMenu
            SubscriptionLocationsEnum.RECOMMENDED -> recommended
            SubscriptionLocationsEnum.FIRST_RUN -> firstRun
            else -> null
        }
    }
}
