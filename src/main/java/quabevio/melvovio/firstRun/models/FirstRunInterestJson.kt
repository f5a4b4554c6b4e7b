/*
 * Gson record for one interest; each field is nullable because a missing JSON key leaves it null.
 */
package quabevio.melvovio.firstRun.models

import com.google.gson.annotations.SerializedName

data class FirstRunInterestJson(@SerializedName("interest_id") val id: String?,
                                @SerializedName("interest_name") val name: Map<String, String>?,
                                @SerializedName("interest_group") val group: String?,
                                @SerializedName("interest_group_priority") val priority: Int?)
