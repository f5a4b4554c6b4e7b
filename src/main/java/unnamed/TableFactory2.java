/*
 * One class serves several callback roles, and the kind given to the constructor picks which
 * branch each interface method runs. The one-argument invoke adds columns to a TableBuilder as an
 * upgrade step. invoke_2 builds table models and service objects, the two-argument invoke reads
 * query rows or compares items, and invoke_4 reads a field from BookMetadata. invoke_2 registers
 * further TableFactory2 instances as upgrade steps through runInLevel, which ties the one-argument
 * branches to particular tables. Any kind without its own case falls into the default branch of
 * each method.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otData.sql.Sqlite3;

public final class TableFactory2 implements ValueSupplier, Callback, BiFunction2, UnaryFunction
{
    public final int kind;
    
    @Override
    public final void invoke(final Object o) {
        // Kinds 3, 6, 7 and 8 have their own columns. Kind 3 is registered for queued_downloads,
        // and kinds 6 to 8 for reading_plans. Kind 9, registered for reading_plans at level 5, has
        // no case, so it adds preferred_product_id through the default.
        switch (this.kind) {
            case 3: {
                ((TableBuilder)o).addTextColumn(1, "id_type", "product_id");
                break;
            }
            default: {
                ((TableBuilder)o).addColumn(2, 0, "preferred_product_id");
                break;
            }
            case 6: {
                ((TableBuilder)o).addLongColumn(2, 2, 0L, "template_product_id");
                break;
            }
            case 7: {
                final TableBuilder tableBuilder = (TableBuilder)o;
                tableBuilder.addColumn(2, 0, "reading_goal_type");
                tableBuilder.addColumn(2, 0, "reading_goal");
                break;
            }
            case 8: {
                final TableBuilder tableBuilder2 = (TableBuilder)o;
                tableBuilder2.addColumn(2, 0, "goal_start_date");
                tableBuilder2.addColumn(4, 0, "goal_start_progress");
                break;
            }
        }
    }
    
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            // The default branch maps column 0 ids to column 1 text. It replaces each comma
            // followed by two spaces with a comma and one space, so "Smith,  John" is stored as
            // "Smith, John". A null source gives an empty map.
            default: {
                final SqliteDataContext database = (SqliteDataContext)o;
                final MarkerSource markerSource = (MarkerSource)o2;
                final TypedMap typedMap = new TypedMap(String.class);
                while (markerSource != null) {
                    final SqlStatement sqlStatement = (SqlStatement)markerSource;
                    if (!sqlStatement.step()) {
                        break;
                    }
                    final long sqlite3_column_int64 = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                    final MutableText mutableText = new MutableText(Sqlite3.sqlite3_column_text16(sqlStatement.statementHandle, 1));
                    mutableText.replaceAll2(",  ", ", ", false);
                    typedMap.put(sqlite3_column_int64, mutableText.buffer.toString());
                }
                return typedMap;
            }
            case 13: {
                final PendingItem pendingItem = (PendingItem)o;
                // Returns the second position minus the first, which gives descending order.
                // Positions 3 and 7 yield 4, so the item at 3 sorts after the one at 7.
                return ((PendingItem)o2).position - pendingItem.position;
            }
            // Reads column 0 of the first row as an int. Without a source or a row, the result is
            // 0.
            case 19: {
                final SqliteDataContext database2 = (SqliteDataContext)o;
                final MarkerSource markerSource2 = (MarkerSource)o2;
                final int n = 0;
                int n2;
                if (markerSource2 != null) {
                    final SqlStatement sqlStatement2 = (SqlStatement)markerSource2;
                    n2 = n;
                    if (sqlStatement2.step()) {
                        n2 = (int)Sqlite3.sqlite3_column_int64(sqlStatement2.statementHandle, 0);
                    }
                }
                else {
                    n2 = n;
                }
                return n2;
            }
        }
    }
    
    @Override
    public final Object invoke_2() {
        switch (this.kind) {
            default: {
                // The default and kind 17 both call findSpineIdFor, each on a different factory's
                // TableBuilder.
                return SpineItem.findSpineIdFor((TableBuilder)ManifestItem.FACTORY.get());
            }
            case 0: {
                final TableBuilder tableBuilder = PathBuilderUtils.newTableModel("rc_vlink_refs", 2, "block_id", true, 0);
                tableBuilder.addColumn(2, 0, "word_id");
                return tableBuilder;
            }
            case 1: {
                return PathBuilderUtils.newTableModel("rc_xref_groups", 1, "caption", true, 0);
            }
            case 2: {
                final TableBuilder tableBuilder3 = new TableBuilder("queued_downloads", false);
                tableBuilder3.addBoolColumn(0, "should_check_for_updates", false);
                tableBuilder3.addBoolColumn(0, "is_product_id", false);
                tableBuilder3.addBoolColumn(0, "download_done", true);
                tableBuilder3.addLongColumn(2, 0, 99999L, "priority");
                // Level 2 adds the id_type column through kind 3 of the one-argument invoke.
                tableBuilder3.runInLevel(2, new TableFactory2(3));
                return tableBuilder3;
            }
            case 4: {
                final TableBuilder tableBuilder4 = new TableBuilder("read_ranges", true);
                tableBuilder4.addTextColumn(5, "date", "CURRENT_TIMESTAMP");
                tableBuilder4.addColumn(1, 2, "uid");
                tableBuilder4.addBoolColumn(0, "posted", false);
                tableBuilder4.addBoolColumn(0, "completed", false);
                tableBuilder4.addColumn(2, 2, "customer");
                tableBuilder4.addColumn(1, 2, "subscriptions");
                tableBuilder4.addColumn(2, 2, "productId");
                tableBuilder4.addColumn(5, 2, "productBuild");
                tableBuilder4.addColumn(2, 2, "windowId");
                tableBuilder4.addColumn(2, 2, "start");
                tableBuilder4.addColumn(2, 2, "end");
                // The index covers customer, productId, windowId, start and end, with the
                // condition "NOT posted AND NOT completed". Only rows where both flags are false
                // are indexed.
                tableBuilder4.statements.addItem(new CreateIndexQuery("read_ranges", String.format("NOT %1$s AND NOT %2$s", "posted", "completed"), new String[] { "customer", "productId", "windowId", "start", "end" }));
                return tableBuilder4;
            }
            case 5: {
                final TableBuilder n10 = PathBuilderUtils.newTableModel("reading_plans", 1, "name", true, 2);
                n10.addColumn(2, 0, "locked_to_calendar");
                n10.addColumn(2, 0, "date_started");
                n10.addColumn(2, 0, "date_last_read");
                n10.addColumn(2, 0, "date_completed");
                n10.addColumn(2, 2, "template_revision_number");
                n10.addColumn(2, 2, "reading_template_id");
                // Each level from 2 to 5 adds its columns through a separate kind: 6, 7, 8 and
                // then 9.
                n10.runInLevel(2, new TableFactory2(6));
                n10.runInLevel(3, new TableFactory2(7));
                n10.runInLevel(4, new TableFactory2(8));
                n10.runInLevel(5, new TableFactory2(9));
                return n10;
            }
            case 10: {
                final otLibrary library = otLibrary.getInstance();
                final ConsentManager consentManager = ConsentManager.getInstance();
                final RecommendedFeed recommendedFeed = new RecommendedFeed();
                // The feed starts with its own lock object, an empty item list and an empty id
                // set. It is bound to the shared library and consent-manager instances.
                recommendedFeed.lock = new Object();
                recommendedFeed.library = library;
                recommendedFeed.consentManager = consentManager;
                recommendedFeed.recommendedItems = new ObjectList2(ProductInfo.class);
                recommendedFeed.unseenIds = new ObjectSet(new Long[0]);
                return recommendedFeed;
            }
            case 11: {
                // Matches, ignoring case, text that starts with optional whitespace, then CREATE
                // or ALTER, then TABLE or VIEW, as in "  create view v".
                return new RegexMatcher((String)"(?i)^\\s*(CREATE|ALTER)\\s+(TABLE|VIEW)");
            }
            case 12: {
                final SearchOptions searchOptions = new SearchOptions();
                searchOptions.InitContextManager(false, false);
                return searchOptions;
            }
            case 14: {
                final TableBuilder n11 = PathBuilderUtils.newTableModel("sidebar_pane_items", 2, "identifier", false, 4);
                n11.addColumn(2, 0, "sort_order");
                n11.addColumn(2, 0, "enabled");
                n11.addBoolColumn(2, "expanded", true);
                return n11;
            }
            case 15: {
                return PathBuilderUtils.newTableModel("spines", 1, "name", true, 6);
            }
            case 16: {
                return new TableBuilder("spine_items", true);
            }
            case 17: {
                return SpineItem.findSpineIdFor((TableBuilder)ComponentTableInfo.factory.getValue());
            }
        }
    }
    
    @Override
    public final Object invoke_4(final Object o) {
        final BookMetadata bookMetadata = (BookMetadata)o;
        // Each kind returns one BookMetadata property. Any kind without a case returns the product
        // id, and the boolean properties come back boxed.
        switch (this.kind) {
            default: {
                return bookMetadata.GetProductId();
            }
            case 23: {
                return bookMetadata.getDefaultDictionaryId();
            }
            case 26: {
                return bookMetadata.getStrongsDictionaryId();
            }
            case 27: {
                return bookMetadata.getCategory();
            }
            case 20: {
                return bookMetadata.isForceVerticalScroll();
            }
            case 28: {
                return bookMetadata.isCanonicalForced();
            }
            case 22: {
                return bookMetadata.getLanguage();
            }
            case 24: {
                return bookMetadata.GetTitle();
            }
            case 25: {
                return bookMetadata.getDrmTrialPeriod();
            }
        }
    }
    
    /**
     * The kind is fixed for the life of the object.
     */
    public TableFactory2(final int kind) {
        this.kind = kind;
    }
}
