/*
 * Reads one row of the rc_content table, addressed by id through a ChapterReader context, as
 * related content; its title and subtitle are always null.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otRelatedContent.items.IRCContent;

public class RelatedContentRecord extends ChapterReaderRecord implements IRCContent {

	public static final Cache CONTENT_QUERY = new Cache(new SqlRowFactory(25));

	public RelatedContentRecord(long id, ChapterReader context) {
		super(id, context);
	}

	@Override
	public final int GetContentClass() {
		int int1;
		SqliteValue sqliteValue = this.mContext.GetValue("rc_content", this.mObjectId, "content_class");
		// A missing content_class value reads as class 0.
		if (sqliteValue == null) {
			int1 = 0;
		} else {
			int1 = (int) Sqlite3.sqlite3_value_int64(sqliteValue.valueHandle);
		}
		return int1;
	}

	@Override
	public String GetSubtitle() {
		return null;
	}

	@Override
	public String GetTableName() {
		return "rc_content";
	}

	@Override
	public String GetTitle() {
		return null;
	}
}
