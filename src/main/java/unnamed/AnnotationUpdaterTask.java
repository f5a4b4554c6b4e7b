/*
 * Runs a background service loop that keeps stored annotation locations in step with the library's
 * documents. Callers push LongRange requests through enqueueUpdate: `end` holds the request kind
 * and `start` holds its target. enqueueUpdate raises hasPendingWork and wakes _doServiceLoop. Each
 * loop pass waits until canContinue allows it, pops the front request into currentRequest, and
 * dispatches it by kind. At the end of the pass it clears hasPendingWork and notifies
 * mServiceLoopDoneCondition, which lets stopUpdater and RequestPauseAndWait return. queueLock
 * guards requestQueue and currentRequest, cancelLock guards activeCancelToken, and the per-item
 * loops stop early once that token is cancelled.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnnotationUpdaterTask extends ServiceTask {
	/**
	 * Guards requestQueue and currentRequest. It is always taken on its own and never nested
	 * inside mLock or the loop conditions.
	 */
	public Object queueLock;
	/**
	 * Guards replacement and cancellation of activeCancelToken.
	 */
	public Object cancelLock;
	/**
	 * Only read in this class. stopUpdater and canContinue treat a task that is not started as
	 * idle.
	 */
	public boolean started;
	/**
	 * Set true by enqueueUpdate, Resume and the start of each pass, and set false at the end of
	 * each pass. Waiters loop on it under mServiceLoopDoneCondition.
	 */
	public boolean hasPendingWork;
	/**
	 * Index 0 is the next request serviced. New requests are inserted at index 0, so the most
	 * recently queued request runs first.
	 */
	public ElementList requestQueue;
	/**
	 * Request being serviced by the current pass. It is null between passes, and RequestPause puts
	 * it back at the queue front.
	 */
	public LongRange currentRequest;
	/**
	 * Recreated each pass. Every per-item loop polls it between items, so cancelling it ends the
	 * current request early without ending the task.
	 */
	public CancelToken activeCancelToken;
	public AnnotationManager annotationStore;
	public AnnotationSearchHelper annotationHelper;

	// Request types (LongRange.end):
	// 0 = Perform all update actions
	// 1 = Update Document Annotations
	// 2 = Update Single Annotation (or all changed annotations)
	// 3 = Reset
	// 4 = Upgrade book set annotations

	public final void enqueueUpdate(LongRange request) {
		{
			// A full-update request first cancels the running pass and waits for it to finish,
			// unless the pass is running a kind-3 reset. The flag is read under queueLock, but
			// stopUpdater runs outside that lock because it blocks until the loop reaches its
			// `currentRequest = null` step, which itself needs queueLock.
			if (request.end == 0L) {
				boolean flag = false;
				synchronized (queueLock) {
					if (currentRequest == null || currentRequest.end != 3L) {
						flag = true;
					}
				}
				if (flag) {
					stopUpdater();
				}
			}
			synchronized (queueLock) {
				// A request equal to the one now running is dropped. Otherwise older queued copies
				// are removed (for any kind except 0), and the request is placed at the front.
				if (currentRequest == null || !currentRequest.IsEqual(request)) {
					if (request.end != 0L) {
						if (requestQueue.containsItem(request)) {
							ObjectList objectlist = requestQueue;
							// remove every queued copy of this request
							boolean removed = true;
							// The scan restarts after each removal because removing from items
							// shifts the indexes. It stops after a full pass that removes nothing.
							while (removed) {
								removed = false;
								for (int i = 0; i < objectlist.items.size(); i++) {
									ComparableObject comparableobject = (ComparableObject) objectlist.items.get(i);
									if (comparableobject.IsEqual(request)) {
										objectlist.items.remove(comparableobject);
										removed = true;
										break;
									}
								}
							}
						} else if (request.end == -1L) {
							// Walks backward from the last index, so removeAt never skips the item
							// that slides into a freed slot. Every queued request whose kind
							// equals the incoming kind is dropped.
							for (int size = requestQueue.items.size(); size > 0; size--) {
								long l = size - 1;
								LongRange longrange = (LongRange) requestQueue.getItem(l);
								if (request.end == longrange.end)
									requestQueue.removeAt(l);
							}
						}
					}
					requestQueue.insertAt(request, 0L);
				}
			}
			// The flag is set under the same monitor the loop waits on, so the notifyAll cannot be
			// missed between the loop's canContinue check and its wait.
			synchronized (mServiceLoopBeginCondition) {
				hasPendingWork = true;
				mServiceLoopBeginCondition.notifyAll();
			}
		}
	}// enqueueUpdate()

	/**
	 * Cancels the active token so per-item loops stop, then blocks until the running pass ends.
	 * Interruption ends the wait silently.
	 */
	public final void stopUpdater() {
		otLogger.Instance().LogInfo("Annotation Updater Stop Requested");
		synchronized (cancelLock) {
			if (activeCancelToken != null) {
				activeCancelToken.RequestCancel();
			}
		}
		synchronized (mLock) {
			// With no pass running, or the loop paused, nothing would ever notify
			// mServiceLoopDoneCondition, so the method clears the flag and returns instead of
			// waiting forever.
			if (!started || !hasPendingWork || mPaused) {
				hasPendingWork = false;
				return;
			}
		}
		try {
			synchronized (mServiceLoopDoneCondition) {
				// Rechecked in a loop so a spurious wakeup does not return early.
				while (hasPendingWork) {
					mServiceLoopDoneCondition.wait();
				}
			}
		} catch (InterruptedException interruptedexception) {
		}
	}

	/**
	 * For each product returned by the library filter that has annotations, moves those
	 * annotations into the book set named by that product's book_set_upgrade_id column. The
	 * per-product success result is not used.
	 */
	public final void upgradeBookSetAnnotations() {
		otLibrary library = otLibrary.getInstance();
		ObjectList objectlist = library.filterDocuments(0, new TableDefinitionFactory(1));
		for (Iterator iterator = objectlist.items.iterator(); iterator.hasNext(); ) {
			ManagedDataObject manageddataobject = (LibraryProduct) iterator.next();
			ObjectList objectlist1 = AnnotationSearchHelper.getAnnotationIdsForProduct(manageddataobject.GetObjectId());
			if (objectlist1.items.size() > 0) {
				long l = manageddataobject.getInt64AtColumnNamed("book_set_upgrade_id");
				moveAnnotationsToBookSet(objectlist1, l);
			}
		}
	}

	/**
	 * Returns false when the target is missing or is not a book set. Otherwise it rehomes each
	 * hashed location to whichever component product holds its block, setting set_volume_id and
	 * recording validity against that product's build timestamp. Annotations with any unresolved
	 * location are retried through updateAnnotationLocations against the book set itself, and that
	 * result becomes the return value. The loop stops once mCancelationToken is cancelled.
	 */
	public final boolean moveAnnotationsToBookSet(ObjectList annotationIds, long bookSetId) {
		boolean allSucceeded = false;
		BookComponentStore bookcomponentstore;
		LibraryProduct bookSetProduct;

		bookSetProduct = otLibrary.getInstance().getDocument(bookSetId);

		if ((bookSetProduct == null) || !bookSetProduct.isBookSetType())
			return allSucceeded;

		Book book = bookSetProduct.getContent();
		if (book == null)
			bookcomponentstore = null;
		else
			bookcomponentstore = ComparableObject.asType(book.getManager(),
					BookComponentStore.class);
		// Continues when a component store exists or the document type is anything but 3. With no
		// store and type 3, it returns false.
		if ((bookcomponentstore != null) || bookSetProduct.getDocumentType() != 3) {
			ProductComponents bookproductcomponents = otLibrary.getInstance().getCollection(bookSetId);
			if (bookproductcomponents == null)
				return allSucceeded;
			OtString hashWhere = OtString.format("hash = ?");
			SqlRowFactory hashQuery = SpineBlock.BLOCK_QUERY;
			// Starts true once the component list is found. It only becomes false if the retry of
			// failed annotations reports failure.
			allSucceeded = true;
			ElementList failed = new ElementList();
			int size = annotationIds.items.size();
			for (int i = 0; ((!mCancelationToken.cancelled.get()) && (i < size)); i++) {
				LongValue annotationIdBox = (LongValue) annotationIds.getItem(i);
				if (annotationIdBox != null) {

					long annotationId = annotationIdBox.value;
					Annotation annotation = annotationStore.loadAnnotation(annotationId);
					if (annotation != null) {
						ObjectList locations = annotation.queryLocations(false, false);
						if (locations != null) {
							boolean failedToMove = false;
							for (Iterator it = locations.items.iterator(); it.hasNext(); ) {
								ManagedDataObject location = (AnnotationLocation) it.next();
								// Locations already marked invalid_recovery are skipped and do not
								// count against their annotation.
								if (location.getInt64AtColumnNamed("invalid_recovery") > 0L)
									continue;
								long sourceProductId = 0L;
								OtString blockHash = location.getStringAtColumnNamed("block_hash");
								// A location with no hash is logged and skipped. The `continue`
								// comes before failedToMove is set, so it does not mark the
								// annotation as failed either.
								if (blockHash == null || blockHash.value.length() == 0) {
									otLogger.Instance().LogError(String
											.format("Annotation updater: location %1$d in annotation %2$d"
															+
															" moving to book set %3$d has null block hash!",
													location.GetObjectId(), annotation.GetObjectId(), bookSetId));
									continue;
								}
								// Without a component store, the first extra component whose
								// document index contains the hash supplies the product id. If
								// none matches, sourceProductId stays 0.
								if (bookcomponentstore == null) {
									// find the component product whose index contains this block
									Iterator iterator1 = bookproductcomponents.extraComponents.items.iterator();
									while (iterator1.hasNext()) {
										ManagedDataObject managedData2 = (CollectionComponent) iterator1.next();
										Book book2 = otLibrary.getInstance().getDocumentInfo(managedData2.getInt64AtColumnNamed("component_product_id"));
										BlockRepository documentindexdatabase = book2 != null ? book2.getDocumentIndex() : null;
										if (documentindexdatabase != null &&
												documentindexdatabase.findBlockByHash(blockHash.value) != null) {
											sourceProductId = managedData2.getInt64AtColumnNamed("component_product_id");
											break;
										}
									}
								} else {
									// With a component store, a single scalar query on its blocks
									// table maps the hash to a component product id.
									Object[] args = new Object[1];
									args[0] = blockHash;
									sourceProductId = ((Long) bookcomponentstore.Query("component_product_id", "blocks",
											hashWhere.value,
											new ObjectArray(Object.class, args),
											SqliteDataContext.ScalarInt64)).longValue();
								}
								// On success, the `continue` skips the failure flag below.
								// Reaching that flag means no component was found or its product
								// could not be loaded.
								if (sourceProductId != 0L) {
									LibraryProduct sourceProduct = otLibrary.getInstance().getDocument(
											sourceProductId);
									if (sourceProduct != null) {
										long validProductTimestamp = sourceProduct.getBuildTimestamp();
										MultiTableRecord.isProductValid(
												AnnotationManager.getInstance(),
												location.GetObjectId(),
												validProductTimestamp
										);
										location.putInt64AtColumnNamed("set_volume_id", sourceProductId);
										location.Save();
										continue;
									}
								}
								failedToMove = true;
							}
							// One unresolved location is enough to send the whole annotation to
							// the retry list.
							if (failedToMove)
								failed.add(annotationIdBox);
						}
					}
				}
			}// for
			// Only failed annotations are retried. When none failed, allSucceeded stays true.
			if (failed.items.size() > 0)
				allSucceeded = updateAnnotationLocations(failed, bookSetProduct);
		}
		return allSucceeded;
	}

	/**
	 * Relocates the annotations the search helper reports as needing detachment from this product.
	 * It does so only when the product loads, has content and has a document index. A null
	 * document yields a null book, so nothing runs.
	 */
	public final void updateDocumentAnnotations(long documentId) {
		LibraryProduct document = otLibrary.getInstance().getDocument(documentId);

		Book book = document == null ? null : document.getContent();
		ObjectList toUpdate = AnnotationSearchHelper.getAnnotationsToDetachForProduct(documentId);

		if (toUpdate != null && toUpdate.items.size() > 0 && (book != null) && book.getDocumentIndex() != null)
			updateAnnotationLocations(toUpdate, document);

	}

	/**
	 * Runs updateDocumentAnnotations once per downloaded product id.
	 */
	public final void updateAllDocuments() {
		Iterator iterator = otLibrary.getInstance().getDownloadedProductIds().iterator();

		while (iterator.hasNext()) {
			updateDocumentAnnotations((Long) iterator.next());
		}

	}

	/**
	 * Uses the document index of each annotation's first location's product and marks valid the
	 * first location whose hash appears there. Unmatched annotations with docid set and
	 * record_begin above zero are deferred. The rest get a collapsed range at the document start
	 * and count as failures. The result is true only when numUpdated equals the list size and
	 * there are no failures. For example, with 5 ids where 3 match, 1 is deferred and 1 is null,
	 * numUpdated is 4, which is not 5, so the result is false.
	 */
	public final boolean updateAnnotationLocations(ObjectList annotationIds, LibraryProduct document) {
		boolean allUpdated = false;

		// Expects the service loop to have set activeCancelToken. A cancelled token returns false
		// before any work.
		if (activeCancelToken.cancelled.get())
			return allUpdated;

		int size = annotationIds.items.size();
		ElementList deferredAnnotations = new ElementList();
		int numUpdated = 0;
		int numFailures = 0;

		for (int i = 0; ((!activeCancelToken.cancelled.get()) && (i < size)); i++) {
			LongValue annotationId = (LongValue) annotationIds.getItem(i);
			if (annotationId != null) {
				long id = annotationId.value;
				Annotation annotation = annotationStore.loadAnnotation(id);
				if (annotation != null) {
					boolean updated = false;
					ObjectList locations = annotation.queryLocations(false, false);
					if (locations != null && locations.items.size() > 0) {
						ManagedDataObject location = (AnnotationLocation) locations.getItem(0L);
						if (location != null) {
							// Check that at least one location has valid block_hash matches in the repository
							Book firstLocationProduct = otLibrary.getInstance().getDocumentInfo(location.getInt64AtColumnNamed("product_id"));
							if (firstLocationProduct != null) {
								BlockRepository firstLocationRepository = firstLocationProduct.getDocumentIndex();
								if (firstLocationRepository != null) {
									for (int j = 0; ((j) < locations.items.size()); j++) {
										ManagedDataObject loc = (AnnotationLocation) locations.getItem(j);
										if (loc != null) {
											OtString blockHash = loc.getStringAtColumnNamed("block_hash");
											if (blockHash != null) {
												String blockHashVal = blockHash.value;
												if (blockHashVal.length() != 0 && firstLocationRepository.findBlockByHash(blockHashVal) != null) {
													long id2 = loc.GetObjectId();
													// Validity here is recorded against the product
													// revision, whereas moveAnnotationsToBookSet uses
													// the build timestamp.
													long validProductTimestamp = firstLocationProduct.getRevision();
													MultiTableRecord.isProductValid(AnnotationManager.getInstance(), id2, validProductTimestamp);
													otNotificationCenter.Instance().PostNotification(this,
															"ChangedManagedDataObject", annotation);
													numUpdated++;
													updated = true;
													// One matching location is enough, so the remaining
													// locations of this annotation are not checked.
													break;
												}
											}
										}
									}
								}
							}
						}
					}
					if (!updated) {
						if ((annotation.getInt64AtColumnNamed("docid") != 0L)
								&&
								(annotation.getInt64AtColumnNamed("record_begin") > 0L)
								) {
							// located later through the search index
							deferredAnnotations.add(annotation);
						} else {
							long docId = document.GetObjectId();
							otEPubWordLocation start = new otEPubWordLocation(docId);
							// Start and end are the same document-level location, so the
							// annotation stays attached to the document without a precise range.
							annotation.addLocationRange(start, start, false);
							numFailures++;
						}

					}
				}
			}
		}
		// The deferred batch is handed off only when not cancelled. Every deferred annotation is
		// then counted as updated, whatever the helper does with it.
		if (!activeCancelToken.cancelled.get() && deferredAnnotations.items.size() > 0) {
			// The snapshot keeps the helper on this pass's token even if the field is replaced
			// later.
			CancelToken thisTokenSnap = activeCancelToken;
			annotationHelper.updateORomanumeralsAnnotationLocations(document,
					deferredAnnotations, thisTokenSnap);
			numUpdated += deferredAnnotations.items.size();
		}
		allUpdated = ((numUpdated == annotationIds.items.size()) && numFailures == 0);

		otLogger.Instance().LogInfo(String.format("Annotation Updater updated %1$d annotations successfully", numUpdated));
		if (numFailures > 0) {
			otLogger.Instance().LogWarning(
					String.format("Annotation failed to update %1$d annotations.", numFailures));
		}

		return allUpdated;

	}

	/**
	 * For each unattached annotation, derives a location id by chaining HashUtil.hashLong over the
	 * six begin/end reference values and then the annotation id. Because the same annotation
	 * always yields the same id, reruns load or restore that location rather than creating a new
	 * one. The reference range is then copied onto the location, which is saved and associated
	 * with the annotation.
	 */
	public final void updateOutdatedBCVAnnotations() {

		ObjectList toUpdate = AnnotationSearchHelper.getUnattachedAnnotations();

		// The unattached list is fetched before this check, so a cancelled token still costs one
		// query.
		if (activeCancelToken.cancelled.get())
			return;

		int size = toUpdate.items.size();
		boolean success = true;

		for (int i = 0; (!activeCancelToken.cancelled.get() && (i < size)); i++) {
			LongValue annId = (LongValue) toUpdate.getItem(i);
			if (annId != null) {
				ManagedDataObject ann = annotationStore.loadAnnotation(annId.value);
				if (ann != null) {
					long annotationId = ann.GetObjectId();
					long bookBegin = ann.getInt64AtColumnNamed("book_begin");
					long chapterBegin = ann.getInt64AtColumnNamed("chapter_begin");
					long verseBegin = ann.getInt64AtColumnNamed("verse_begin");
					long bookEnd = ann.getInt64AtColumnNamed("book_end");
					long chapterEnd = ann.getInt64AtColumnNamed("chapter_end");
					long verseEnd = ann.getInt64AtColumnNamed("verse_end");
					long id = 0L;
					id = HashUtil.hashLong(bookBegin, id);
					id = HashUtil.hashLong(chapterBegin, id);
					id = HashUtil.hashLong(verseBegin, id);
					id = HashUtil.hashLong(bookEnd, id);
					id = HashUtil.hashLong(chapterEnd, id);
					id = HashUtil.hashLong(verseEnd, id);
					id = HashUtil.hashLong(annotationId, id);
					ManagedDataObject loc = annotationStore.loadAnnotationLocation(id);
					if (loc == null) {
						loc = annotationStore.restoreAnnotationLocation(id);
					}

					boolean failed = true;

					if (loc != null) {
						failed = false;

						loc.putInt64AtColumnNamed("book_begin", ann.getInt64AtColumnNamed("book_begin"));
						loc.putInt64AtColumnNamed("chapter_begin", ann.getInt64AtColumnNamed("chapter_begin"));
						loc.putInt64AtColumnNamed("verse_begin", ann.getInt64AtColumnNamed("verse_begin"));

						// A book_end of 0 or less means a single reference, so the end is copied
						// from the begin values. For example, a begin of 40/3/16 with book_end 0
						// gives a location range of 40/3/16 to 40/3/16.
						if (ann.getInt64AtColumnNamed("book_end") > 0L) {
							loc.putInt64AtColumnNamed("book_end", ann.getInt64AtColumnNamed("book_end"));
							loc.putInt64AtColumnNamed("chapter_end", ann.getInt64AtColumnNamed("chapter_end"));
							loc.putInt64AtColumnNamed("verse_end", ann.getInt64AtColumnNamed("verse_end"));
						}
						else
						{
							loc.putInt64AtColumnNamed("book_end", ann.getInt64AtColumnNamed("book_begin"));
							loc.putInt64AtColumnNamed("chapter_end", ann.getInt64AtColumnNamed("chapter_begin"));
							loc.putInt64AtColumnNamed("verse_end", ann.getInt64AtColumnNamed("verse_begin"));
						}

						boolean locSaved = loc.Save();
						boolean annAssociated = false;

						if (locSaved)
							annAssociated = annotationStore.AssociateManagedDataObjects(ann, loc);

						if (!locSaved || !annAssociated) {
							failed = true;
						}
					}
					else
					{
						otLogger.Instance().LogError("otAnnotationUpdaterTask::updateOutdatedBCVAnnotations - Failed to create an annotation location");
					}

					// Success accumulates across the batch. After the first failed annotation, no
					// later annotation posts AddedAnnotationData, even when it succeeds.
					success = (!failed && success);

					if (success)
						otNotificationCenter.Instance().PostNotification(this, "AddedAnnotationData", ann);
				}
			}
		}

	}

	@Override
	public final void RequestCancel() {
		synchronized (cancelLock) {
			if (activeCancelToken != null) {
				activeCancelToken.RequestCancel();
			}
		}
		super.RequestCancel();
	}

	@Override
	public final void RequestCancelAndWait(int timeoutMillis) {
		synchronized (cancelLock) {
			if (activeCancelToken != null) {
				activeCancelToken.RequestCancel();
			}
		}
		super.RequestCancelAndWait(timeoutMillis);
	}

	@Override
	public final void RequestPause() {
		synchronized (queueLock) {
			if (currentRequest != null) {
				requestQueue.insertAt(currentRequest, 0L);
			}
		}
		super.RequestPause();
		synchronized (cancelLock) {
			if (activeCancelToken != null) {
				activeCancelToken.RequestCancel();
			}
		}
	}

	@Override
	public final void RequestPauseAndWait() {
		RequestPause();
		try {
			synchronized (mServiceLoopDoneCondition) {
				while (hasPendingWork) {
					mServiceLoopDoneCondition.wait();
				}
			}
		} catch (InterruptedException ex) {
		}
	}

	@Override
	public final void Resume() {
		boolean hasWork = false;
		synchronized (mLock) {
			mPaused = false;
		}
		synchronized (queueLock) {
			hasWork = requestQueue.items.size() > 0;
		}
		if (hasWork) {
			synchronized (mServiceLoopBeginCondition) {
				hasPendingWork = true;
				mServiceLoopBeginCondition.notifyAll();
			}
		}
	}

	@Override
	public final String TaskName() {
		return "com.melvovio.biblestudy.annotations.annotationUpdaterTask";
	}

	@Override
	public final void _doServiceLoop() {
		otLogger.Instance().LogInfo("Background Annotation Updater Started...");
		while (!mCancelationToken.cancelled.get()) {
			try {
				synchronized (mServiceLoopBeginCondition) {
					while (!canContinue()) {
						mServiceLoopBeginCondition.wait();
					}
					hasPendingWork = true;
					synchronized (cancelLock) {
						activeCancelToken = null;
						// A fresh token means a cancel that stopped the previous request does not
						// also cancel the next one.
						activeCancelToken = new CancelToken();
					}
				}
			} catch (InterruptedException interruptedexception) {
			}
			beginServicing();
			synchronized (queueLock) {
				// With an empty queue, currentRequest keeps its value, which is null after the
				// previous pass. The pass then only runs beginServicing/endServicing and signals
				// completion.
				if (requestQueue.items.size() > 0) {
					currentRequest = (LongRange) requestQueue.getItem(0L);
					requestQueue.removeAt(0L);
				}
			}
			if (currentRequest != null) {
				// The full update runs, in order: location validity, the one-time reference fixup,
				// removal of unhashed duplicates, phrase repair, reference and document
				// relocation, recovery marking, book-set upgrade, and finally the sequence-number
				// update.
				if (currentRequest.end == 0L) {
					otLogger.Instance().LogInfo("Annotation Updater Performing Actions...");
					activeCancelToken = null;
					activeCancelToken = new CancelToken();
					AnnotationManager annotationmanager = annotationStore;
					long seqNumber = 0L;
					// The stored sequence number is -1 when its meta record is missing, and the
					// cached one is 0 without a database. For example, with no meta record, -1
					// does not equal 0, so the validity check runs.
					ManagedDataObject managedData = MultiTableRecord.findMetaByTitle("annotations_updated_sequence_number");
					if (managedData != null) {
						seqNumber = managedData.getInt64AtColumnNamed("meta_data_value");
					} else {
						seqNumber = -1L;
					}
					long seqNumberCached;
					if (annotationmanager.mManagedDataContext != null && annotationmanager.mManagedDataContext.database != null) {
						seqNumberCached = annotationmanager.mManagedDataContext.database.GetCachedSequenceNumber();
					} else {
						seqNumberCached = 0;
					}
					boolean sequenceChanged = seqNumber != seqNumberCached;
					if (sequenceChanged) {
						ManagedDataContext manageddatacontext = annotationmanager.GetManagedDataContext();
						OtString annotationLocations = AnnotationLocation.TableName();
						OtString metaTable = MultiTableRecord.getAnnotationLocationTableName();
						String relationColumn = AnnotationManager.DataModel().findPairFor(annotationLocations, metaTable).getSortColumnFor(annotationLocations);
						// Selects locations that have a product id and timestamp but no meta row
						// referencing them through the relation column. Each one is then recorded
						// valid against its own product_timestamp.
						OtString query =
								OtString.format("SELECT id FROM %1$s WHERE %2$s > 0 AND %3$s > 0 AND id NOT IN                                                                  (SELECT %4$s FROM %5$s)",
										annotationLocations.value, "product_id", "product_timestamp",
										relationColumn, metaTable.value);
						SelectQuery sq = new SelectQuery(annotationLocations);
						sq.setCustomSql(query, null);
						ObjectList problemLocations = manageddatacontext.queryIuids(sq, false);

						if (!activeCancelToken.cancelled.get()) {
							int size = problemLocations.items.size();
							for (int i = 0; ((!activeCancelToken.cancelled.get()) && (i < size)); i++) {
								LongValue box = (LongValue) problemLocations.getItem(i);
								if (box != null) {
									long locationId = box.value;
									if (locationId > 0L) {
										ManagedDataObject ann = new AnnotationLocation(locationId, annotationmanager);
										MultiTableRecord.isProductValid(annotationmanager,
												ann.GetObjectId(),
												ann.getInt64AtColumnNamed("product_timestamp"));
									}
								}
							}// for
						}
					}

					boolean bcvProductFixupDone = false;
					// Runs once, guarded by the fixup meta flag. It finds annotations with no
					// docid and no book_begin that own a location with book_begin set, and
					// rebuilds their summary. Ids already loaded in the context are skipped.
					ManagedDataObject managedData2 = MultiTableRecord.findMetaByTitle("ANNOTATIONS_MISSING_BCV_FIXUP_DONE");
					if (managedData2 != null) {
						bcvProductFixupDone = managedData2.getInt64AtColumnNamed("meta_data_value") > 0L;
					}
					if (!bcvProductFixupDone) {
						ManagedDataContext manageddatacontext = annotationmanager.GetManagedDataContext();
						String joinColumn = AnnotationManager.DataModel().findPairFor(Annotation.TableName(), AnnotationLocation.TableName()).primarySortColumn;
						DatabaseAccessor database = manageddatacontext.database;

						if (database != null) {
							SqliteRowReader reader = database.querySingleByRef(OtString.format(
									"SELECT id FROM %1$s WHERE %2$s IS NULL AND %3$s IS NULL AND EXISTS (SELECT id FROM %4$s WHERE %5$s = %6$s.id AND %7$s IS NOT NULL)", Annotation.TableName().value, "docid", "book_begin", AnnotationLocation.TableName().value, joinColumn, Annotation.TableName().value, "book_begin"
							));
							try {
								while ((reader != null) && reader.hasRow()) {
									long id = reader.readLong(0);
									if (!manageddatacontext.containsIuid(Annotation.TableName(), id)) {
										Annotation ann = new Annotation(id, annotationmanager);
										ann.updateLocationSummary();
									}
								}
							} catch (Throwable t) {
								// The reader is disposed before the error propagates. The normal
								// path disposes it after the loop.
								reader.Dispose();
								throw t;
							}
							if (reader != null) {
								reader.Dispose();
							}
						}
						// If the flag record is missing, the record from findAnnotationMeta is
						// given the flag title. Setting its value to 1 then stops the fixup from
						// running on later passes.
						managedData = MultiTableRecord.findMetaByTitle("ANNOTATIONS_MISSING_BCV_FIXUP_DONE");
						if (managedData == null) {
							managedData = MultiTableRecord.findAnnotationMeta();
							if (managedData != null) {
								managedData.putStringAtColumnNamed("meta_data_title", new OtString(
										"ANNOTATIONS_MISSING_BCV_FIXUP_DONE"));
							}
						}
						if (managedData != null) {
							managedData.putInt64AtColumnNamed("meta_data_value", 1L);
							managedData.Save();
						}
					}

					// remove locations without a block_hash from annotations that have hashed locations
					ManagedDataContext manageddatacontext = annotationmanager.GetManagedDataContext();
					// IFNULL treats a null hash as empty. Only unhashed locations with
					// invalid_recovery 0 or null are removed, and only when their annotation also
					// has a hashed location. Each removal goes through applyDeleteRules.
					OtString x = OtString.format("SELECT id" +
									" FROM %1$s WHERE IFNULL(%2$s, '') = ''" +
									" AND IFNULL(%3$s, 0) = 0" +
									" AND annotation_id IN" +
									" (SELECT DISTINCT annotation_id FROM %1$s" +
									" WHERE IFNULL(%2$s, '') <> '')",
							AnnotationLocation.TableName().value,
							"block_hash",
							"invalid_recovery");
					SelectQuery sq = new SelectQuery(AnnotationLocation.TableName());
					sq.setCustomSql(x, null);
					ObjectList nullHashLocations = manageddatacontext.queryIuids(sq, false);
					for (int i = 0; i < nullHashLocations.items.size(); i++) {
						LongValue box = (LongValue) nullHashLocations.getItem(i);
						if (box != null) {
							otLogger.Instance().LogDebug(String.format("Removing location: %d", box.value));
							manageddatacontext.applyDeleteRules(new AnnotationLocation(box.value, annotationmanager));
						}
					}
					// if we assign start_phrase/end_phrase to an annotation location, we need
					// to update the annotation's start_phrase/end_phrase
					ManagedDataContext mac = annotationmanager.GetManagedDataContext();
					DatabaseAccessor dba = mac == null ? null : mac.database;
					if (dba != null) {
						// Targets locations missing either phrase that have both word indexes, a
						// hash, and invalid_recovery above zero. A failed refreshPhrases is logged
						// and the loop moves on.
						OtString getPhraseLocations = OtString.format(
								"SELECT id FROM %1$s WHERE" +
										" (IFNULL(%2$s, '') = ''" +
										" OR IFNULL(%3$s, '') = '')" +
										" AND %4$s IS NOT NULL" +
										" AND %5$s IS NOT NULL" +
										" AND IFNULL(%6$s, '') <> ''" +
										" AND %7$s IS NOT NULL" +
										" AND %8$s > 0",
								AnnotationLocation.TableName().value,
								"start_phrase",
								"end_phrase",
								"word_index_begin",
								"word_index_end",
								"block_hash",
								"invalid_recovery",
								"invalid_recovery");
						SqliteRowReader indexReader = dba.querySingleByRef(getPhraseLocations);
						try {
							while (indexReader != null && indexReader.hasRow()) {
								long id = indexReader.readLong(0);
								boolean success = AnnotationLocation.refreshPhrases(id, false);
								if (!success) {
									otLogger.Instance().LogError(
											OtString.format(
													"Failed to set phrase start/end on annotation location %1$d", id));
								}
							}
						} catch (Throwable t) {
							indexReader.Dispose();
							throw t;
						}
						if (indexReader != null) {
							indexReader.Dispose();
						}
						// Runs after refreshPhrases so location phrases filled just above reach
						// annotations that still lack a phrase.
						x = OtString.format(
								"SELECT id FROM %1$s WHERE" +
										" (IFNULL(%2$s, '') = ''" +
										" OR IFNULL(%3$s, '') = '')" +
										" AND id IN" +
										" (SELECT annotation_id FROM %4$s WHERE" +
										" IFNULL(%5$s, '') <> ''" +
										" AND IFNULL(%6$s, '') <> '')",
								Annotation.TableName().value,
								"start_phrase",
								"end_phrase",
								AnnotationLocation.TableName().value,
								"start_phrase",
								"end_phrase");
						SqliteRowReader annotationsReader = mac.database.querySingleByRef(x);
						try {
							while ((annotationsReader != null) && annotationsReader.hasRow()) {
								long id = annotationsReader.readLong(0);
								Annotation annotation = new Annotation(id, annotationmanager);
								annotation.updateLocationSummary();
							}
						} catch (Throwable t) {
							annotationsReader.Dispose();
							throw t;
						}
						if (annotationsReader != null) {
							annotationsReader.Dispose();
						}
					}

					// Reference-based reattachment runs before the per-document pass over every
					// downloaded product.
					updateOutdatedBCVAnnotations();
					updateAllDocuments();
					// Update annotations' need for special recovery
					mac = annotationmanager.GetManagedDataContext();
					dba = mac == null ? null : mac.database;
					// For each product referenced by a location, collects the block hashes in its
					// index whose word_count is 0. Matching unmarked locations get
					// invalid_recovery set to the book revision, and their meta records carrying
					// that same revision are deleted. For example, at revision 7 a meta record
					// stamped 7 is removed and one stamped 6 is kept.
					if (dba != null) {
						ObjectList2 productIds = new ObjectList2(Long.class);
						SqliteRowReader rowReader = dba.querySingleByName(String.format("SELECT DISTINCT %1$s FROM %2$s WHERE %1$s IS NOT NULL",
								"product_id",
								AnnotationLocation.TableName().value
						));
						try {
							while (rowReader != null && rowReader.hasRow()) {
								productIds.addItem(rowReader.readLong(0));
							}
						} catch (Throwable t) {
							rowReader.Dispose();
							throw t;
						}
						if (rowReader != null) {
							rowReader.Dispose();
						}
						for (Long productId : (ArrayList<Long>) productIds.items) {
							Book book = otLibrary.getInstance().getDocumentInfo(productId);
							BlockRepository repo = book == null ? null : book.getDocumentIndex();
							ObjectList2 missingHashes = null;
							if (repo != null) {
								SqlRowFactory blockQuery = SpineBlock.BLOCK_QUERY;
								String blocksSql = String.format("SELECT DISTINCT %1$s FROM %2$s" +
												" WHERE %3$s = 0",
										"hash",
										"blocks",
										"word_count");
								missingHashes = new ObjectList2(String.class);
								((SqliteDataContext) repo.database).Query(blocksSql, new QueryResultHandler(5, missingHashes));
							}
							if (missingHashes != null && missingHashes.items.size() != 0) {
								SelectQuery annotationLocations = new SelectQuery(AnnotationLocation.TableName());
								// The hashes are joined inside a quoted IN list, so hashes a and b
								// give IN ('a', 'b').
								annotationLocations.setWhereClause(String.format("%1$s IN ('%2$s')" +
												" AND IFNULL(%3$s, 0) = 0" +
												" AND %4$s = %5$d",
										"block_hash",
										OtString.joinWith("', '", missingHashes),
										"invalid_recovery",
										"product_id",
										productId), null);
								ObjectList locations = annotationmanager.PerformFetchRequest(annotationLocations);
								// book is non-null here because missingHashes is only set when a
								// repository, and so a book, was found.
								long docVersion = book.getRevision();
								for (LongValue id : (ArrayList<LongValue>) locations.items) {
									// Each location and its meta deletions are saved in their own
									// transaction.
									annotationmanager.mManagedDataContext.beginTransaction();
									ManagedDataObject location = new AnnotationLocation(id.value, annotationmanager);
									location.putInt64AtColumnNamed("invalid_recovery", docVersion);
									location.Save();
									ObjectList assocMetaIds = annotationmanager.GetAssociatedObjectIds(
											location,
											MultiTableRecord.getAnnotationLocationTableName(),
											0);
									if (assocMetaIds != null) {
										for (LongValue meta : (ArrayList<LongValue>) assocMetaIds.items) {
											ManagedDataObject asset = new MultiTableRecord(meta.value,
													annotationmanager,
													1);
											if (asset.getInt64AtColumnNamed("valid_product_timestamp") == docVersion) {
												annotationmanager.GetManagedDataContext().applyDeleteRules(asset);
											}
										}
									}
									annotationmanager.mManagedDataContext.endTransaction();
								}
							}
						}
					}
					upgradeBookSetAnnotations();
					// Records the current sequence number, so the next full update's comparison
					// finds no change unless data changed since.
					annotationmanager.updateSequenceNumber();
				} else {
					if (currentRequest.end == 3L) {
						// Clears invalid_recovery on every row of the annotations table in a
						// single statement and transaction.
						MutableText clauseText = new MutableText();
						clauseText.appendString("UPDATE ");
						clauseText.appendString("annotations");
						clauseText.appendString(" SET ");
						clauseText.appendString("invalid_recovery");
						clauseText.appendString(" = NULL");
						AnnotationManager manager = annotationStore;
						ManagedDataContext manageddatacontext1 = manager == null ? null : annotationStore.GetManagedDataContext();
						DatabaseAccessor dc = manageddatacontext1 == null ? null : manageddatacontext1.database;
						if (dc != null) {
							dc.beginTransaction();
							dc.executeByRef(new OtString(clauseText));
							dc.endTransaction();
						} else {
							otLogger.Instance().LogError("Got null accessor trying to clear annotations invalid flag");
						}
					} else if (currentRequest.end == 1L) {
						// A start of -1 means every downloaded document. Otherwise start is a
						// document id.
						if (currentRequest.start == -1L)
							updateAllDocuments();
						else
							updateDocumentAnnotations(currentRequest.start);
					} else if (currentRequest.end == 2L) {
						// Annotations whose syncable-item sequence number exceeds the stored one
						// (0 when the meta record is missing), and that have a nonzero docid, are
						// collected. Each available document is then relocated once, since docid
						// is DISTINCT.
						if (currentRequest.start == -1L) {
							AnnotationManager manager = annotationStore;
							ManagedDataContext manageddatacontext = manager.GetManagedDataContext();
							OtString tableName = Annotation.TableName();

							long lUpdatedSequenceNumber = 0;
							ManagedDataObject managedData = MultiTableRecord.findMetaByTitle("annotations_updated_sequence_number");
							if (managedData != null) {
								lUpdatedSequenceNumber = managedData.getInt64AtColumnNamed("meta_data_value");
							}

							OtString changedAnnotationsQueryText = OtString.format("SELECT DISTINCT %1$s.%2$s FROM %3$s,%4$s WHERE                                                                  %5$s.%6$s > ? AND                                                                  %7$s.%8$s == %9$s.id AND                                                                  %10$s.%11$s == \"%12$s\" AND                                                                  (%13$s != 0 AND %14$s IS NOT NULL)",
									tableName.value,
									"docid",
									tableName.value,
									"__0_syncable_items__",
									"__0_syncable_items__",
									"sequence_number",
									tableName.value,
									"syncable_item_id",
									"__0_syncable_items__",
									"__0_syncable_items__",
									"referring_table",
									tableName.value,
									"docid",
									"docid");

							// Supplies the stored sequence number as the query's single `?`
							// parameter.
							ItemList mBuilder = PathBuilderUtils.newLongValue(lUpdatedSequenceNumber);
							SelectQuery sq = new SelectQuery();
							sq.setCustomSql(changedAnnotationsQueryText, mBuilder);
							ObjectList changedAnnotationIds = manageddatacontext.queryIuids(sq, false);
							if (!activeCancelToken.cancelled.get()) {
								int size = changedAnnotationIds.items.size();
								for (int i = 0; ((!activeCancelToken.cancelled.get()) && (i < size)); i++) {
									LongValue box = (LongValue) changedAnnotationIds.getItem(i);
									if (box != null) {
										long id = box.value;
										if (id > 0L) {
											// The query returns docid codes, which are mapped to
											// library document ids before loading.
											long docId = CodeIdTable.idForCode(id);
											LibraryProduct doc = otLibrary.getInstance().getDocument(docId);
											if (doc != null) {
												if (doc.isAvailable()) {
													updateDocumentAnnotations(docId);
												}
											}
										}
									}
								}// for size
							}

							updateOutdatedBCVAnnotations();
							manager.updateSequenceNumber();
						} else {
							// A single annotation is moved into its product's book set when
							// book_set_upgrade_id is nonzero. Otherwise it is relocated within its
							// own product.
							long annId = currentRequest.start;
							Annotation a = annotationStore.loadAnnotation(annId);
							if (a != null) {
								long productId = a.GetProductId();
								LibraryProduct product = otLibrary.getInstance().getDocument(productId);
								if (product != null) {
									long bookSetId = product.getInt64AtColumnNamed("book_set_upgrade_id");
									if (bookSetId != 0) {
										ElementList list = new ElementList();
										list.add(new LongValue(annId));
										moveAnnotationsToBookSet(list, bookSetId);
									} else {
										LongValue annId2 = new LongValue(annId);
										ObjectList list = new ObjectList();
										list.items.add(annId2);
										updateAnnotationLocations(list, product);
									}
								}
							}
						}
					} else if (currentRequest.end == 4L) {
						upgradeBookSetAnnotations();
					}
				}
				synchronized (queueLock) {
					// Cleared under queueLock, so enqueueUpdate and RequestPause no longer see a
					// running request.
					currentRequest = null;
				}
			}
			endServicing();
			synchronized (mServiceLoopDoneCondition) {
				// Wakes stopUpdater and RequestPauseAndWait, which wait for this flag to drop.
				hasPendingWork = false;
				mServiceLoopDoneCondition.notifyAll();
			}
		}
	}

	@Override
	public final boolean canContinue() {
		// a cancelled task must wake up so the service loop can exit
		if (mCancelationToken.cancelled.get()) {
			return true;
		}
		boolean canContinue = super.canContinue();
		boolean queued;
		synchronized (queueLock) {
			queued = requestQueue.items.size() > 0;
		}
		boolean result = true;
		synchronized (mLock) {
			if (!canContinue || !started || (!hasPendingWork && !queued)) {
				result = false;
			}
		}
		return result;
	}
}
