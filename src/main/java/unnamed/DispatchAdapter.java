package unnamed;

import quabevio.melvovio.consent.TrustRegionHolder;

import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.entity.RCVerseRange;
import core.otRelatedContent.results.RCTagsSection;

// Shared adapter that forwards many callback interfaces to a target; "kind" selects the forwarding.
public final class DispatchAdapter
    implements Callback,
        ValueSupplier,
        UnaryFunction {
  /**
   * Chosen at construction and never changed; it decides which callback body runs and how target
   * is cast.
   */
  public final int kind;
  /**
   * Its runtime type must match what the chosen kind casts it to, or the call throws
   * ClassCastException.
   */
  public final Object target;

  @Override
  public Object invoke_2() {
    // Only kind 27 has its own branch; every other kind, including unknown ones, treats target as
    // an RCVerseRange.
    switch (this.kind) {
      case 27:
        return RCTagsSection.loadTagItems((RCTagsSection) this.target);
      default:
        return RCVerseRange.queryStartAndEnd((RCVerseRange) this.target);
    }
  }

  @Override
  public Object invoke_4(Object value) {
    // This ignores kind, so target must be an RCSectionConfig and value a Long for any instance
    // reached through this interface.
    return RCSectionConfig.newBookConfig((RCSectionConfig) this.target, (Long) value);
  }

  @Override
  public void invoke(Object value) {
    // Only kind 3 has a body; any other kind does nothing.
    switch (this.kind) {
      case 3:
        ((TrustRegionHolder.Companion) this.target).invoke((ConsentSettings) value);
        return;
    }
  }

  /**
   * The argument order is target first, then kind, which is the reverse of the field order.
   */
  public DispatchAdapter(Object target, int i) {
    this.kind = i;
    this.target = target;
  }
}
