/*
 * Gson root object holding the parsed interests array.
 */
package quabevio.melvovio.firstRun.models

import com.google.gson.annotations.SerializedName

data class FirstRunInterestList(@SerializedName("interests") val interests: List<FirstRunInterestJson>)
