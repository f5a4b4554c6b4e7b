/*
 * Supplies a DocumentReader for text views. Each provider defers its reader to a LazyValue built
 * around a TextViewProvider that holds this provider. getInstance returns the shared provider from
 * a static lazy holder, while the nested default provider asks otWebTextViewManager for a view on
 * every call.
 */
package unnamed;

import core.otReader.webTextView.otWebTextViewManager;

public class WebTextViewProvider extends ComparableObject implements DataSourceProvider {
    public static final LazyValue defaultProvider = new LazyValue(new ScriptTask(16));
    public final VerseLocationTracker store;
    public final LazyValue webTextViewLazy;

    public WebTextViewProvider() {
        new WeakReferenceList(DocumentReader.class);
        LongValue.nextId();
        this.store = new VerseLocationTracker();
        TextViewProvider provider = new TextViewProvider(this);
        this.webTextViewLazy = new LazyValue(provider);
    }

    static public DataSourceProvider getInstance() {
        // The holder's value must be a DataSourceProvider, or the cast throws.
        return (DataSourceProvider) defaultProvider.get();
    }

    @Override
    public final DocumentReader getSource() {
        // The lazy value must yield a DocumentReader, or the cast throws.
        return (DocumentReader) webTextViewLazy.get();
    }

    public static class DefaultWebTextViewProvider extends ComparableObject implements DataSourceProvider {
        @Override
        public final DocumentReader getSource() {
            return otWebTextViewManager.Instance().GetWebTextViewForType(1); // text view kind
        }
    }
}
