/*
 * Serves two callback interfaces over one CrossReferenceGroup: invoke_2 returns its references for
 * kind 0 or its location range otherwise, and invoke wraps a Long id as a VerseRangeReference in
 * the group's context.
 */
package unnamed;

public final class ProcessOrderingMapper implements ValueSupplier, BiFunction2
{
  public ProcessOrderingMapper(CrossReferenceGroup ref, int kind) {
    this.kind = kind;
    this.ref = ref;
  }
  @Override
  public Object invoke_2() {
    int kind = this.kind;
    CrossReferenceGroup record = this.ref;
    switch (kind) {
    case 0:
      return CrossReferenceGroup.queryReferences(record);
    default:
      return CrossReferenceGroup.getLocationRange(record);
    }
  }
  @Override
  public Object invoke(Object top, Object container) {
    Long iuid = (Long) container;
    ChapterReaderRecord owner = this.ref;
    return new VerseRangeReference(iuid, owner.context);
  }
  public final int kind;
  public final CrossReferenceGroup ref;
}
