/*
 * Turns the rows of a prepared SQL statement into cues: each row's first column is read as an
 * object id and passed to mapper.database.getCueAt.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class ResultRowMapper implements BiFunction2 {
	public final int mode;
	public final ObjectMapper mapper;
	
	public ResultRowMapper(ObjectMapper objectMapper, int mode) {
		this.mode = mode;
		this.mapper = objectMapper;
	}
	
	@Override
	public final Object invoke(Object connection, Object row) {
		DatabaseConnection context = (DatabaseConnection) connection;
		MarkerSource marker = (MarkerSource) row;
		ObjectMapper mapper = this.mapper;
		
		// Mode 0 maps only the first row and returns null when there is none. Any other mode
		// collects every row into a list, which is empty when the statement is null.
		switch (mode) {
			case 0:
				if (marker == null)
					return null;
				SqlStatement statement1 = (SqlStatement) marker;
				if (statement1.step())
					return mapper.database.getCueAt(Sqlite3.sqlite3_column_int64(statement1.statementHandle, 0));
				return null;
			default:
				ObjectList2 results = new ObjectList2(ReferenceItem.class);
				while (marker != null) {
					SqlStatement statement2 = (SqlStatement) marker;
					if (!statement2.step())
						break;
					long objectId = Sqlite3.sqlite3_column_int64(statement2.statementHandle, 0);
					results.addItem(mapper.database.getCueAt(objectId));
				}
				return results;
		}
	}
}
