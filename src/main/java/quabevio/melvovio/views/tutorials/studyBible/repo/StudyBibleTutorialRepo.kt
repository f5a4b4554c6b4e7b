/*
 * Tracks which study Bible tutorials have been shown, stored as a JSON set of product ids under
 * one DataStore key. showStudyBibleTutorialIfNeeded checks the stored set and publishes an unseen
 * id through STUDY_BIBLE_TUTORIAL_PRODUCT_ID. studyBibleTutorialShown adds an id inside one edit,
 * and a reset writes an empty string.
 */
package quabevio.melvovio.views.tutorials.studyBible.repo

import androidx.datastore.preferences.core.edit
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.views.tutorials.studyBible.navigation.STUDY_BIBLE_TUTORIAL_PRODUCT_ID
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class StudyBibleTutorialRepo {

    fun getStudyBible(productId: Long): StudyBible? {
        return StudyBible.createStudyBibleFromProductId(productId)
    }

    fun getStudyBibleTutorialsShown(): Flow<Set<Long>> {
        return QuabeVioApplication.getInstance().quabeVioDataStore.data.map { preferences ->
            preferences[QuabeVioDataStore.STUDY_BIBLE_TUTORIALS_SHOWN]?.let { json ->
                val type = object : TypeToken<Set<Long>>() {}.type
                // Gson decodes the stored JSON array, so "[3,7]" becomes {3, 7}; an absent key
                // falls through to the empty set.
                Gson().fromJson<Set<Long>>(json, type)
            } ?: emptySet()
        }
    }

    suspend fun resetStudyBibleTutorialsShown() {
        QuabeVioApplication.getInstance().quabeVioDataStore.edit { preferences ->
            preferences[QuabeVioDataStore.STUDY_BIBLE_TUTORIALS_SHOWN] = ""
        }
    }

    suspend fun showStudyBibleTutorialIfNeeded(productId: Long) {
        val studyBibleTutorialsShown = getStudyBibleTutorialsShown()
        // firstOrNull reads only the current stored set; the id is published when that set lacks
        // it or the flow emits nothing.
        if (studyBibleTutorialsShown.firstOrNull()?.contains(productId) != true) {
            STUDY_BIBLE_TUTORIAL_PRODUCT_ID.value = productId
        }
    }

    suspend fun studyBibleTutorialShown(productId: Long) {
        // The read, add and write happen in one edit, so the update works on the latest stored
        // set.
        QuabeVioApplication.getInstance().quabeVioDataStore.edit { preferences ->
            val mutableSet = preferences[QuabeVioDataStore.STUDY_BIBLE_TUTORIALS_SHOWN]?.let { json ->
                // A reset leaves an empty string behind
                if (json.isBlank()) {
                    emptySet()
                } else {
                    val type = object : TypeToken<Set<Long>>() {}.type
                    Gson().fromJson<Set<Long>>(json, type)!!
                }
            }?.toMutableSet() ?: mutableSetOf()
            // Set semantics make re-adding an id harmless, so {3} plus 3 is still stored as "[3]".
            mutableSet.add(productId)
            val json = Gson().toJson(mutableSet)
            preferences[QuabeVioDataStore.STUDY_BIBLE_TUTORIALS_SHOWN] = json
        }
    }
}
