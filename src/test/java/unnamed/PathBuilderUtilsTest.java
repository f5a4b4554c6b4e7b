/*
 * Builds table definitions through the table factories of models and reads their columns back as
 * SqlColumn items. It checks table names, column order, and flags such as type, nullability,
 * uniqueness and indexing. Two tables come from ObjectFactory2 cases 10 and 0, and one from
 * Highlighter, whose columns sit in the first level of its levelStack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The table definitions that the data layer builds through PathBuilderUtils' table helpers.
 */
public class PathBuilderUtilsTest {

    /**
     * Every item in relationsAsParent is cast to SqlColumn, so it must hold only columns; names
     * keep their stored order.
     */
    private static List<String> columnNames(TableBuilder table) {
        List<String> names = new ArrayList<>();
        for (Object column : table.relationsAsParent.items) {
            names.add(((SqlColumn) column).columnName);
        }
        return names;
    }

    @Test
    public void annotationLocationTableHasEachColumnOnceInOrder() {
        TableBuilder table = AnnotationLocation.TableModel();
        assertEquals("annotation_locations", table.tableName);
        // List equality fails on a duplicate or misplaced column, so each name must appear once
        // and in this order.
        assertEquals(List.of("book_begin", "chapter_begin", "verse_begin", "book_end", "chapter_end",
                "verse_end", "versification", "product_id", "product_timestamp", "block_hash",
                "word_index_begin", "word_index_end", "location_index", "start_phrase", "end_phrase",
                "total_word_span", "invalid_recovery"), columnNames(table));
    }

    @Test
    public void favoritesTableKeysOnANotNullProductId() {
        // invoke_2 returns an Object, hence the cast; case 10 yields the favorites table.
        TableBuilder table = (TableBuilder) new ObjectFactory2(10).invoke_2();
        assertEquals("favorites", table.tableName);
        assertEquals(List.of("product_id", "sort_order"), columnNames(table));
        SqlColumn productId = (SqlColumn) table.relationsAsParent.items.get(0);
        // product_id is the first column, stored with sqlType 2 and neither nullable nor unique.
        assertEquals(2, productId.sqlType);
        assertFalse(productId.nullable);
        assertFalse(productId.unique);
        // The lexemes table's lemma column is indexed (flag bit 1) and nullable.
        SqlColumn lemma = (SqlColumn) ((TableBuilder) new ObjectFactory2(0).invoke_2()).relationsAsParent.items.get(0);
        assertEquals("lemma", lemma.columnName);
        assertTrue(lemma.indexed);
        assertTrue(lemma.nullable);
    }

    @Test
    public void highlighterSchemaTwoColumnsComeThroughItsAdapterCase() {
        // Highlighter hands MultiplexAdapter case 29 to its level-2 step.
        List<String> columns = new ArrayList<>();
        // These columns are not in relationsAsParent but in the ElementList at level 0 of
        // levelStack; each is paired with its nullText value.
        for (Object column : ((ElementList) Highlighter.TableModel().levelStack.getItem(0)).items) {
            columns.add(((SqlColumn) column).columnName + "=" + ((SqlColumn) column).nullText.value);
        }
        assertEquals(List.of("pen_thickness=1", "highlight_type=0"), columns);
    }
}
