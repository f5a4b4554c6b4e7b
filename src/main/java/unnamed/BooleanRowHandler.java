/*
 * Stores a boolean outcome of a prepared SQL statement into a BooleanJsonValue; the mode fixed at
 * construction chooses the test.
 */
package unnamed;

import core.otData.sql.Sqlite3;

public final class BooleanRowHandler implements PairConsumer {
	public final int mode;
	public final BooleanJsonValue target;
	
	public BooleanRowHandler(BooleanJsonValue value, int mode) {
		this.mode = mode;
		this.target = value;
	}
	
	@Override
	public final void invoke_3(Object obj1, Object obj2) {
		int num = mode;
		DatabaseConnection context = (DatabaseConnection) obj1;
		MarkerSource marker = (MarkerSource) obj2;
		
		// Modes 0 and 2 are true when the statement yields a row. Mode 1 is true when there is no
		// statement or no row. Any other mode is true only when the first row's first column is
		// above zero.
		switch (num) {
			case 0:
				boolean result = marker != null && ((SqlStatement)marker).step();
				target.value = result;
				return;
			case 1:
				 result = marker == null || !((SqlStatement)marker).step();
				target.value = result;
				return;
			case 2:
				 result = marker != null && ((SqlStatement)marker).step();
				target.value = result;
				return;
			default:
				 result = false;
				if (marker != null) {
					SqlStatement statement = (SqlStatement) marker;
					 if (statement.step())
						result = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0) > 0;
				}
				target.value = result;
				return;
		}
	}
}
