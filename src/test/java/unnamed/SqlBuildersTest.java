package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The SQL text the data layer builds: SELECT with WHERE / ORDER BY / LIMIT, conditions, indexes. */
public class SqlBuildersTest {

    @Test
    public void selectJoinsWhereOrderAndLimitInThatOrder() {
        SelectQuery query = new SelectQuery("annotations");
        WhereClause where = new WhereClause();
        where.addEqualsCondition(7L, "product_id");
        where.addParamCondition("created_date", 100L, " > ");
        query.whereClause = where;
        query.setOrderTerms("title", null, "created_date DESC");
        query.limit = 5;

        assertEquals("SELECT rowid FROM annotations WHERE product_id ==  ? "
                + " AND created_date >  ?  ORDER BY title, created_date DESC LIMIT 5", query.buildSql().value);
        assertEquals(2, where.parameters.Length());
    }

    @Test
    public void customSqlWinsOverTableAndNoSourceGivesNull() {
        SelectQuery query = new SelectQuery("annotations");
        query.setCustomSqlText("SELECT id FROM tags", null);
        assertEquals("SELECT id FROM tags", query.buildSql().value);
        assertNull(new SelectQuery().buildSql());
    }

    @Test
    public void copyKeepsItsOwnWhereClause() {
        SelectQuery query = new SelectQuery("tags");
        query.whereClause = new WhereClause();
        query.whereClause.addEqualsCondition(3L, "tag_id");
        SelectQuery copy = new SelectQuery(query);
        copy.whereClause.appendCondition("name", " IS null", false);
        assertEquals("SELECT rowid FROM tags WHERE tag_id ==  ? ", query.buildSql().value);
        assertEquals("SELECT rowid FROM tags WHERE tag_id ==  ?  OR name IS null", copy.buildSql().value);
        assertEquals(1, query.whereClause.parameters.Length());
    }

    @Test
    public void createIndexNamesTableAndColumnsAndKeepsPartialCondition() {
        assertEquals("CREATE INDEX IF NOT EXISTS locations_on_doc_id_block_id_index ON locations (doc_id,block_id);",
                new CreateIndexQuery("locations", null, "doc_id", "block_id").toSql());
        assertEquals("CREATE INDEX IF NOT EXISTS notes_on_deleted_index ON notes (deleted) WHERE deleted = 0;",
                new CreateIndexQuery("notes", "deleted = 0", "deleted").toSql());
    }
}
