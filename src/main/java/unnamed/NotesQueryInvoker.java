/*
 * Defers one of two queries on an RCNotesQuerySection until invoke_2 is called. Kind 0 queries
 * entity items and any other kind queries word items.
 */
package unnamed;

import core.otRelatedContent.results.RCNotesQuerySection;

public final class NotesQueryInvoker implements ValueSupplier {
    public final RCNotesQuerySection section;
    public final int kind;

    public NotesQueryInvoker(RCNotesQuerySection rCNotesQuerySection, int i) {
        this.kind = i;
        this.section = rCNotesQuerySection;
    }

    @Override
    public final Object invoke_2() {
        int i = this.kind;
        RCNotesQuerySection rCNotesQuerySection = this.section;
        // No result is kept here, so each call reruns the chosen static method.
        switch (i) {
            case 0:
                return RCNotesQuerySection.queryEntityItems(rCNotesQuerySection);
            default:
                return RCNotesQuerySection.queryWordItems(rCNotesQuerySection);
        }
    }
}
