package unnamed;

import core.otData.sql.Sqlite3;

/**
 * Reader bound to a book component store: as a supplier it gives the store's product id (its
 * metadata row), as a query handler the spine item whose id the first column of the first row
 * holds, or null when there is no row.
 */
public final class IdReader implements ValueSupplier, BiFunction2 {
	public final BookComponentStore store;

	public IdReader(BookComponentStore store) {
		this.store = store;
	}

	@Override
	public final Object invoke_2() {
		return ProductIdReader.getProductId(store);
	}

	@Override
	public final Object invoke(Object connection, Object query) {
		SqlStatement statement = (SqlStatement) query;
		if (statement == null || !statement.step()) {
			return null;
		}
		return store.getChunkAt(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0));
	}
}
