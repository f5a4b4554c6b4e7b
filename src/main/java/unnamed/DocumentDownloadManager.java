/*
 * Queues document downloads and document-definition fetches, runs a capped number of downloads at
 * once, and reports each step through notification-center messages. enqueueDocuments filters and
 * deduplicates documents into pendingQueue, and startDownload moves a task into activeDownloads
 * when the parallel limit allows. The manager is the callback for the tasks it starts, so onResult
 * drives the flow: a finished definition fetch enqueues its documents, and a finished download
 * frees a slot and starts the next waiting task, finishing the queue when nothing remains. Shared
 * queue state is guarded by lock.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

public class DocumentDownloadManager extends BaseRecord implements ResultCallback {
  /**
   * Guards the queues, currentIndex, failedIds and lastCompletedId; Java monitors are reentrant,
   * so onResult can call startNextDownload while already holding it.
   */
  public final Object lock = new Object();
  /**
   * Zero or a negative value means startDownload never refuses a task.
   */
  public final int parallelDownloadLimit;
  /**
   * Index of the last pendingQueue entry that was started; entries after it are still waiting. It
   * is -1 when nothing has started.
   */
  public int currentIndex;

  /**
   * Maps each running download task to its runner; its size is what the parallel limit counts.
   */
  public final TypedMap activeDownloads;
  public final ElementList pendingQueue;
  public final DocumentTaskQueue definitionTasks;
  /**
   * Outstanding definition fetches; while any remain, startNextDownload does not finish the queue.
   */
  public final ElementList definitionQueue;
  public final ObjectList2 failedIds;
  public boolean paused;
  public long lastCompletedId;

  public DocumentDownloadManager() {
    this.parallelDownloadLimit = otApplication.Instance().GetParallelDownloadLimit();
    this.currentIndex = -1;
    this.activeDownloads = new TypedMap(ThreadedTaskRunner.class);
    this.pendingQueue = new ElementList();
    this.definitionQueue = new ElementList();
    this.definitionTasks = new DocumentTaskQueue();
    this.definitionTasks.setMaxConcurrent(10);
    this.definitionTasks.listener = this;
    this.paused = false;
    this.failedIds = new ObjectList2(Long.class);
    this.lastCompletedId = 0;
  }

  /**
   * Active downloads are searched first, where the last match wins; waiting entries are scanned
   * only if nothing matched, stopping at the first hit. Started entries that are no longer active
   * are never found, and no match returns null.
   */
  public final BookProduct findDocument(long productId) {
    BookProduct found;
    synchronized (lock) {
      found = null;
      for (DocumentDownloadTask task : (Iterable<DocumentDownloadTask>) activeDownloads) {
        if (task != null) {
          BookProduct document = task.document;
          if (document.primaryProductId == productId) {
            found = document;
          }
        }
      }
      int index = currentIndex;
      while (++index < pendingQueue.items.size() && found == null) {
        BookProduct document = ((DocumentDownloadTask) pendingQueue.getItem(index)).document;
        if (document.primaryProductId == productId) {
          found = document;
        }
      }
    }
    return found;
  }

  public final ElementList getQueuedDocuments() {
    ElementList documents;
    synchronized (lock) {
      documents = new ElementList();
      for (DocumentDownloadTask task : (Iterable<DocumentDownloadTask>) activeDownloads) {
        if (task != null) {
          documents.add(task.document);
        }
      }
      int index = currentIndex;
      while (++index < pendingQueue.items.size()) {
        documents.add(((DocumentDownloadTask) pendingQueue.getItem(index)).document);
      }
    }
    return documents;
  }

  public final int getDownloadCount() {
    int count;
    synchronized (lock) {
      int active = activeDownloads.map.size();
      int pending = pendingQueue.items.size();
      // Only the pending entries after the current index are still waiting
      count = active + (pending > 0 ? pending - (currentIndex + 1) : pending);
    }
    return count;
  }

  /**
   * Documents pass a time-limit check, then, under a lock taken per document, are dropped if one
   * with the same product ID and template ID is already active or waiting. A waiting duplicate
   * moves to the front when goToFront is set; otherwise a new task goes to the front or back and
   * starts at once if a slot is free.
   */
  public void enqueueDocuments(ElementList incomingDocs, boolean goToFront) {
    if (incomingDocs.items.size() == 0)
      return;

    for (int i = 0; i < incomingDocs.items.size(); i++) {
      BookProduct incomingDocument = (BookProduct)incomingDocs.getItem(i);

      // Mark documents whose time limit no longer allows a download and skip them.
      int filesStatus = incomingDocument.getDominantType();
      // Statuses 0 and 4 skip this check. Otherwise an authorizedInstallStatus of 0, or -1 with no
      // time limit or an expiry not after now, sets status 4 and skips the document. Example: -1
      // expiring one second ago is marked 4.
      if (filesStatus != 0 && filesStatus != 4) {
        int timeLimitType = incomingDocument.authorizedInstallStatus;
        if (timeLimitType == 0) {
          incomingDocument.setFilesStatus(4);
          continue;
        }
        if (timeLimitType == -1) {
          StoreInfoSyncer timeLimit = incomingDocument.timeLimit;
          if (timeLimit == null) {
            incomingDocument.setFilesStatus(4);
            continue;
          }
          CalendarDate expDate = (CalendarDate) timeLimit.target;
          if (expDate != null) {
            CalendarDate now = new CalendarDate();
            if (expDate.toUnixSeconds() <= now.toUnixSeconds()) {
              incomingDocument.setFilesStatus(4);
              continue;
            }
          }
        }
      }

      synchronized (this.lock) {
        boolean doKeep = true;
        for (DocumentDownloadTask dTask : (Iterable<DocumentDownloadTask>) activeDownloads) {
          if (dTask == null)
            continue;
          final BookProduct existingDocument = dTask.document;
          if (existingDocument.primaryProductId == incomingDocument.primaryProductId
              && existingDocument.templateId == incomingDocument.templateId) {
            // Already in the queue and active.
            doKeep = false;
            break;
          }
        }

        if (doKeep) {
          // Search in the pending queue
          int k = currentIndex + 1;
          for (; k < pendingQueue.items.size(); k++) {
            final DocumentDownloadTask existingTask = (DocumentDownloadTask)pendingQueue.getItem(k);
            final BookProduct existingDocument = existingTask.document;
            if (existingDocument.primaryProductId == incomingDocument.primaryProductId
                && existingDocument.templateId == incomingDocument.templateId) {
              if (goToFront) {
                // Move it to the front!
                pendingQueue.removeAt(k);
                pendingQueue.insertAt(existingTask, currentIndex + 1);
              }

              doKeep = false;
              break;
            }
          }

          if (doKeep) {
            incomingDocument.resolveBook();

            // Create a new task. Insert it in the queue.
            final DocumentDownloadTask newTask = new DocumentDownloadTask(incomingDocument);
            if (goToFront) {
              pendingQueue.insertAt(newTask, currentIndex + 1);
            } else {
              pendingQueue.add(newTask);
            }

            // When the limit is reached the task stays waiting for startNextDownload to pick up
            // after a download ends.
            if (!startDownload(newTask)) {
              // Queue the document
              otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadQueued",
                  new LongValue(incomingDocument.primaryProductId));
            } else {
              // We started a new download.
              currentIndex++;
            }
          }
        }
      }
    }

    otNotificationCenter.Instance().PostNotification(this, "DownloadFilesCountChanged", null);
  }

  public void finishQueue() {
    pendingQueue.Clear();
    currentIndex = -1;
    otNotificationCenter.Instance().PostNotification(this, "DocumentsDoneDownloading");
  }

  public boolean isDefinitionPending(final long docId) {
    synchronized (lock) {
      for (Object item : definitionQueue.items) {
        if (((DocumentDefinitionTask) item).productId == docId)
          return true;
      }
    }

    return false;
  }

  public final void startDefinitionDownload(DocumentDefinitionTask task) {
    synchronized (lock) {
      // The duplicate check is on the task itself; isDefinitionPending is the lookup by product
      // ID.
      if (definitionQueue.containsItem(task)) {
        otLogger.Instance().LogWarning(String.format("Skipping duplicate doc def fetch for %d", task.productId));
        return;
      }

      definitionTasks.enqueue(task);
      definitionQueue.add(task);
      otNotificationCenter.Instance().PostNotification(this, "DocumentDefinitionDownloadStarted", new LongValue(task.productId));
    }
  }

  /**
   * Takes no lock itself; both callers in this class hold lock. Example: limit 3 with 3 active
   * returns false. The runner gets this manager as its callback, so onResult runs when the
   * download ends.
   */
  public final boolean startDownload(DocumentDownloadTask task) {
    if (parallelDownloadLimit > 0 && activeDownloads.map.size() >= parallelDownloadLimit) {
      return false;
    }

    activeDownloads.put(task, ThreadedTaskRunner.StartNew(task, true, false, this));
    otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadStarted", new LongValue(task.document.primaryProductId));

    return true;
  }

  public final void startNextDownload() {
    boolean finish = false;
    synchronized (lock) {
      // When nothing is left waiting, the queue finishes only if no definition fetches are
      // outstanding and no downloads are still active.
      if (currentIndex < (pendingQueue.items.size() - 1)) {
        // If the limit refuses this entry, currentIndex stays put and the entry is retried after
        // the next download finishes.
        DocumentDownloadTask nextTask = (DocumentDownloadTask)pendingQueue.getItem(currentIndex + 1);
        if (startDownload(nextTask)) {
          // Automatically start the next download if possible
          currentIndex++;
        }
      } else if (definitionQueue.items.size() == 0 && activeDownloads.map.size() == 0) {
        finish = true;
      }
    }

    if (finish)
      finishQueue();
  }

  @Override
  public void onResult(PendingTask t, int result) {
    final DocumentDefinitionTask task = BaseRecord.asType(t, DocumentDefinitionTask.class);
    if (task != null) {
      final long pid = task.productId;
      // Remove from the queue.
      synchronized (lock) {
        // Removal happens before the result is checked, so even a cancelled fetch stops holding
        // the queue open.
        definitionQueue.removeAllOf(task);
      }

      // Results 2 and 3 end here: nothing is queued and no failure is recorded.
      if (result == 3 || result == 2) {
        otNotificationCenter.Instance().PostNotification(this, "DocumentDefinitionDownloadCancelled",
          new LongValue(pid));
        return;
      }

      // Start by getting a list of documents.
      final ElementList docs = new ElementList();
      TypedMap dict = task.documentsById;
      for (Long key : (Iterable<Long>) dict) {
        docs.add((BookProduct) dict.getValue(key));
      }

      boolean hasErr = false;
      final int L = docs.items.size();
      for (int i = 0; i < L; i++) {
        BookProduct d = (BookProduct)docs.getItem(i);
        // Only an invalid document with a positive product ID marks its library product
        // unavailable and sets hasErr; null entries and non-positive IDs are passed over.
        if (d == null || d.primaryProductId <= 0 || d.isValid()) {
          continue;
        }

        LibraryProduct book = otLibrary.getInstance().findByProductId(d.primaryProductId);
        if (book != null) {
          book.setAvailable(false);
        }

        hasErr = true;
      }

      // The failed notice is posted, and the ID recorded, only when some entry set hasErr.
      if (hasErr) {
        otNotificationCenter.Instance().PostNotification(this, "DocumentDefinitionDownloadFailed",
            new LongValue(pid));
        synchronized (lock) {
          failedIds.addItem(pid);
        }
      }

      // Enqueue regardless.
      enqueueDocuments(docs, task.includeAll);
      return;
    }

    final DocumentDownloadTask dTask = BaseRecord.asType(t, DocumentDownloadTask.class);
    if (dTask != null) {
      synchronized (lock) {
        // Only a task still active frees its slot and starts the next one; the finish
        // notifications below are posted either way.
        if (activeDownloads.map.containsKey(dTask)) {
          if (result == 4) {
            failedIds.addItem(dTask.document.primaryProductId);
          }

          // Remove from the list of active downloads
          activeDownloads.remove(dTask);

          // Download next
          startNextDownload();
        }
      }

      // Finalize
      BookProduct d = dTask.document;
      long pid = d.primaryProductId;
      // Example: product ID 0 with a valid document reports its template ID; with an invalid one
      // it reports 0.
      if (pid == 0 && d.isValid()) {
        // Report documents without a product ID by their template ID.
        pid = d.templateId;
      }

      otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadFinished", new LongValue(pid));
      // Let anyone who cares know that the counters have updated.
      otNotificationCenter.Instance().PostNotification(this, "DownloadFilesCountChanged", null);
    }

    final InstallDocumentTask iTask = BaseRecord.asType(t, InstallDocumentTask.class);
    if (iTask != null && result == 5) {
      synchronized (lock) {
        lastCompletedId = iTask.documents.primaryProductId;
      }
    }
  }
}
