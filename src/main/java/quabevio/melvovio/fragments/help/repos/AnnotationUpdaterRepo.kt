/*
 * Counts annotations that still need updating and streams the total as a flow. It counts again
 * every two seconds on the IO dispatcher until the collector stops. The total adds unattached
 * annotations, the annotations to detach for each downloaded product, all annotations of
 * downloaded products whose book_set_upgrade_id is nonzero, and the annotations of every product
 * in a filtered document listing. Because of this, one product can add to the count more than
 * once. A separate check reports whether the annotation manager's sync service is busy.
 */
package quabevio.melvovio.fragments.help.repos

import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import unnamed.AnnotationManager
import unnamed.AnnotationSearchHelper
import unnamed.TableDefinitionFactory
import unnamed.LibraryProduct
import kotlin.time.Duration.Companion.seconds

class AnnotationUpdaterRepo {

    //Get the update count from time to time
    fun getUpdateCount(): Flow<Int> = callbackFlow {
        coroutineScope {
            launch(Dispatchers.IO) {
                while(true) {
                    // Each pass starts again from the unattached total, so each emitted value is a
                    // fresh snapshot and not a running sum.
                    var count = AnnotationSearchHelper.getUnattachedAnnotations().items.size
                    otLibrary.getInstance().getDownloadedProductIds().filterIsInstance<Long>().forEach { productId ->
                        val orphanedBook = AnnotationSearchHelper.getAnnotationsToDetachForProduct(productId)
                        if (orphanedBook != null) {
                            count += orphanedBook.items.size
                        }
                        val doc = otLibrary.getInstance()
                        .getDocument(productId)
                        // A missing document or an upgrade id of 0 adds nothing for that product.
                        if (doc != null && doc.getInt64AtColumnNamed("book_set_upgrade_id") != 0L) {
                            count += AnnotationSearchHelper.getAnnotationIdsForProduct(productId).items.size
                        }
                    }

                    // This may count some books twice
                    otLibrary.getInstance()
                        .filterDocuments(0, TableDefinitionFactory(
                        1)).items.filterIsInstance<LibraryProduct>().forEach { book ->
                            val links = AnnotationSearchHelper.getAnnotationIdsForProduct(
                            book.GetObjectId())
                            if (links.items.isNotEmpty())  {
                                count += links.items.size
                            }
                        }


                    // Report the count, then wait before counting again
                    trySend(count)
                    delay(2.seconds)
                }
            }
        }
        awaitClose { this.cancel() }
    }

    fun isAnnotationUpdaterCurrentlyWorking(): Boolean {
        val resyncTask = AnnotationManager.getInstance().syncService
        // Returns false both when no sync service exists and when it is idle.
        return resyncTask != null && resyncTask.IsServicing()
    }

}
