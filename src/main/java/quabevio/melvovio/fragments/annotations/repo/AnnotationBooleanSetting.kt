package quabevio.melvovio.fragments.annotations.repo

import android.content.Context

//getter and setter for an individual boolean mode setting
data class AnnotationBooleanSetting(
    val getBoolean : (context : Context) -> Boolean,
    val setBoolean : (context : Context, boolean : Boolean) -> (Unit)
)
