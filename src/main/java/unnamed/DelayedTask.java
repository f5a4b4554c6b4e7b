package unnamed;

import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;

/**
 * Starts a document-opening task once the posted delay has passed.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final OpenDocumentTask task;

    public DelayedTask(OpenDocumentTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        OpenDocumentTask.executeTask(this.task);
    }
}
