package quabevio.melvovio.fragments.annotations.repo

import android.content.Context

//getter and setter for an individual integer mode setting
data class AnnotationIntSetting(
    val getInt : (context:Context)->(Int),
    val setInt: (context:Context,boolean:Int)->(Unit)
)
