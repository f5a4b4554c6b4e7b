/*
 * Callback base for the ePub build. Subclasses must handle plain and error messages, while
 * progress updates and words added to the search index are ignored unless overridden. Reporting an
 * exception only sets the error flag that HasErrors returns, and SetBuilder keeps the builder in
 * mBuilder for subclasses.
 */
package core.otEPubBuilder.builder;

import core.otFoundation.exception.otException;

import unnamed.BaseRecord;
import unnamed.MutableText;
import unnamed.OtString;

public abstract class otEPubBuilderDelegate extends BaseRecord {
    protected otPubBuilder mBuilder = null;
    protected boolean _hasErrors;

    public otEPubBuilderDelegate() {
        this._hasErrors = false;
    }

    public abstract void EPubBuilderMessage(OtString msg);

    public abstract void EPubBuilderErrorMessage(OtString msg);

    public void EPubBuilderProgressUpdate(float percent) {
    }

    public void EPubBuilderException(otException ex) {
        this.SetHasErrors(true);
    }

    public boolean HasErrors() {
        return this._hasErrors;
    }

    public void SetBuilder(otPubBuilder builder) {
        this.mBuilder = builder;
    }

    public void SetHasErrors(boolean hasErrors) {
        this._hasErrors = hasErrors;
    }

    public void DidAddWordToSearchIndex(MutableText word) {
    }
}
