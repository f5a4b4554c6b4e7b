/*
 * Table-of-contents node whose title is a localized string; when the book has exactly one
 * component it uses the inherited entries, otherwise it queries the components table in component
 * order and lets a DelegatingCallback turn the rows into entries.
 */
package unnamed;

public final class TableOfContentsEntry extends ObjectMapper
{
  public BookComponentStore tocSource;

@Override
  public final String GetTitle()
  {
    return StringResources.localizer.getStringResource("toc_table_of_contents");
  }
  @Override
  public final ObjectArray getEntries()
  {
    if (this.tocSource.countComponents() == 1)
    {
      return super.getEntries();
    }
    else
    {
      LazyValue instance = DefaultRecord.factory;
      String sql = String.format("select %1$s, %2$s from %3$s order by %4$s", "product_id", "volume_name", "components", "component_order");
      DelegatingCallback processor = new DelegatingCallback(this,28);
      return (ObjectArray) ((SqliteDataContext) this.database).Query(sql, (BiFunction2) processor);
    }
  }

@Override
public final long getId()
{
    // Runs getEntries again on each call and returns the entry count.
    return this.getEntries().length;
  }

@Override
public final ContentLocation GetLocation()
  {
    return null;
  }

  public TableOfContentsEntry(ChapterReader reader, boolean createTree)
  {
    super(reader, createTree);
  }
}
