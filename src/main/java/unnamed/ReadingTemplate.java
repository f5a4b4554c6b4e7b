/*
 * Represents one installed reading-plan template backed by its own SQL database, and reads its
 * metadata lazily. Each getter fills a cached field on first use from the reading_templates row
 * for templateId and then returns the cache. The caches and the database handle are guarded by
 * lock, because the install-complete notification can swap the database and clear the caches while
 * getters run. Instances come from loadById or fromRow, which return null when the row, the file
 * or the database open is unavailable.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import org.apache.commons.lang3.StringUtils;

public final class ReadingTemplate extends ComparableObject implements ReadingPlanObject {

	/**
	 * Shared by every instance for CompareToObject ordering.
	 */
	public static final TemplateTitleComparator comparator = new TemplateTitleComparator();

	public final Object lock = new Object();

	public TemplateDatabaseSchema database;
	/**
	 * Cached day count; -1 means it has not been counted yet.
	 */
	public int templateCount;
	public ObjectList2 dayNumberIds;
	public final long templateId;
	public OtString title;
	public OtString titleAbbr;
	public OtString description;
	public OtString author;
	public OtString templateType;
	/**
	 * -1 marks a value not yet loaded.
	 */
	public long revisionNumber;
	public long productId;
	/**
	 * Whether the database has a product_id column; GetProductId queries only when this is true.
	 */
	public boolean productIdLoadable;

	public static ReadingTemplate loadById(long templateId) {
		return fromRow(ReadingTemplateFileInfo.tryLoad(templateId, DailyReadingManager.getInstance()));
	}

	/**
	 * Looks up the row's file_name in the user-data folder and opens it as a template database. A
	 * null row, a missing file or a failed open all give null.
	 */
	public static ReadingTemplate fromRow(ReadingTemplateFileInfo row) {
		ReadingTemplate result = null;

		if (row != null) {
			StorageFolder dataStore = AppServices.getUserData();
			String fileName = row
					.getStringAtColumnNamed("file_name").value;
			DatabaseStore dbFile = ((FileDirectory) dataStore).getFile(fileName);

			if (dbFile != null) {
				long templateId = row.GetObjectId();
				TemplateDatabaseSchema db = new TemplateDatabaseSchema();

				if (!db.openDatabase(dbFile, 1)) {
					db = null;
				}

				if (db != null) {
					result = new ReadingTemplate(templateId, db);
				}
			}
		}

		return result;
	}

	public ReadingTemplate(long templateId, TemplateDatabaseSchema database) {
		this.database = database;
		this.templateCount = -1;
		this.dayNumberIds = null;
		this.templateId = templateId;
		this.title = null;
		this.titleAbbr = null;
		this.description = null;
		this.author = null;
		this.templateType = null;
		this.revisionNumber = -1;
		this.productId = 0;
		this.productIdLoadable = database.hasProductIdColumn;

		// This registration lets HandleNotification reload the template when its install
		// completes.
		otNotificationCenter.Instance().Register(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION");
	}

	@Override
	public long CompareToObject(SearchableItem other) {
		ReadingPlanObject otherPlanObject = ComparableObject.asType(other, ReadingPlanObject.class);
		// Any object that is not a ReadingPlanObject compares as less than this one.
		return otherPlanObject == null
				? 1
				: comparator.compareValues(this, otherPlanObject);
	}

	public final TemplateDatabaseSchema getDatabase() {
		TemplateDatabaseSchema database;

		// Read under lock because HandleNotification may replace the field.
		synchronized (lock) {
			database = this.database;
		}

		return database;
	}

	public final OtString getAuthor() {
		OtString author;

		synchronized (lock) {
			if (this.author == null) {
				this.author = database.lookupStringColumn("author"
						, templateId, "reading_templates");
			}

			author = this.author;
		}

		return author;
	}

	public final ObjectArray getBibleProductIds() {
		ObjectArray productIds;
		TemplateDatabaseSchema db = getDatabase();

		// A template with no database, or with no template_bibles table, gives an empty Long array
		// rather than null.
		if (db != null && db.hasBiblesTable) {
			String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s = %4$d"
					, "product_id", "template_bibles", "template_id", templateId);
			ObjectList2 resultList = new ObjectList2(Long.class);
			db.Query(sql, new QueryResultHandler(7, resultList));
			productIds = resultList.toTypedList();
		} else {
			productIds = new ObjectArray(Long.class, 0);
		}

		return productIds;
	}

	public final OtString getDescription() {
		OtString description;

		synchronized (lock) {
			if (this.description == null) {
				this.description = database.lookupStringColumn("description"
						, templateId, "reading_templates");
			}

			description = this.description;
		}

		return description;
	}

	public final ObjectList2 getDayNumberIds() {
		ObjectList2 dayNumberIds;

		synchronized (lock) {
			// The list is cached before the query runs, so later calls reuse it and never query
			// again, even when it stays empty.
			if (this.dayNumberIds == null) {
				this.dayNumberIds = new ObjectList2(StateMarker.class);
				String sql = String.format("SELECT id FROM %1$s ORDER BY %2$s"
						, TemplateDay.TableName().value, "day_number");
				database.Query(sql, new ActionDispatcher(this, 19));
			}

			dayNumberIds = this.dayNumberIds;
		}

		return dayNumberIds;
	}

	public final long GetProductId() {
		long productId;

		synchronized (lock) {
			// A non-positive id is read again on each call for as long as the column exists.
			if (this.productId <= 0 && productIdLoadable) {
				TemplateDatabaseSchema db = database;
				long id = templateId;
				this.productId = db.database.GetInt64ForColumn(id, "reading_templates"
						, "product_id");
			}

			productId = this.productId;
		}

		return productId;
	}

	public final long getRevisionNumber() {
		long revisionNumber;

		synchronized (lock) {
			if (this.revisionNumber < 0) {
				TemplateDatabaseSchema db = database;
				long id = templateId;
				this.revisionNumber = db.database.GetInt64ForColumn(id, "reading_templates"
						, "revision_number");
			}

			revisionNumber = this.revisionNumber;
		}

		return revisionNumber;
	}

	public final OtString getTemplateType() {
		OtString templateType;

		synchronized (lock) {
			if (this.templateType == null) {
				this.templateType = database.lookupStringColumn("template_type"
						, templateId, "reading_templates");
			}

			templateType = this.templateType;
		}

		return templateType;
	}

	public final OtString getTitle() {
		OtString title;

		synchronized (lock) {
			if (this.title == null) {
				this.title = database.lookupStringColumn("title"
						, templateId, "reading_templates");
			}

			title = this.title;
		}

		return title;
	}

	public final OtString getTitleAbbr() {
		OtString titleAbbr;

		synchronized (lock) {
			if (this.titleAbbr == null) {
				this.titleAbbr = database.lookupStringColumn("title_abbr"
						, templateId, "reading_templates");
			}

			titleAbbr = this.titleAbbr;
		}

		return titleAbbr;
	}

	public final int getTemplateCount() {
		int templateCount;

		synchronized (lock) {
			// Zero or negative counts are recomputed on each call. The box starts at the current
			// value, so the count keeps that value if the handler never writes to it.
			if (this.templateCount <= 0) {
				String sql =
						String.format("SELECT COUNT(*) FROM %1$s"
								, TemplateDay.TableName().value);
				LongValue count = new LongValue(this.templateCount);
				database.Query(sql, new ResultHandler(count, 4));
				this.templateCount = (int) count.value;
			}
			templateCount = this.templateCount;
		}

		return templateCount;
	}

	@Override
	public final void HandleNotification(ComparableObject sender, String notification, ComparableObject dataObject) {
		// The reference check is a fast path; StringUtils.equals covers equal strings that are
		// distinct objects.
		if (notification == "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION"
				|| StringUtils.equals(notification, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")) {
			LongValue installedTemplateIdBoxed = ComparableObject.asType(dataObject, LongValue.class);
			// Only a notification whose data is this template's id triggers a reload.
			if (installedTemplateIdBoxed != null && installedTemplateIdBoxed.value == (long) templateId) {
				synchronized (lock) {
					database = null;

					StorageFolder userData = AppServices.getUserData();
					// The file is found by the name readingtemplate_<id>.sqlite (for example, id
					// 42 gives readingtemplate_42.sqlite), not by the row's file_name that fromRow
					// uses.
					String dbFileName = String.format("readingtemplate_%1$d.sqlite"
							, templateId);
					DatabaseStore dbFile = ((FileDirectory) userData).getFile(dbFileName);
					TemplateDatabaseSchema db;
					if (dbFile == null || !(db = new TemplateDatabaseSchema()).openDatabase(dbFile, 1)) {
						db = null;
					}
					database = db;

					// Clearing these caches makes the next getter read from the new database.
					// productIdLoadable becomes false when the reopen failed.
					title = null;
					titleAbbr = null;
					description = null;
					author = null;
					revisionNumber = -1;
					productId = 0;
					productIdLoadable = database != null && database.hasProductIdColumn;
				}
			}
		}
	}

	public final boolean hasAnchor() {
		TemplateDatabaseSchema db = getDatabase();
		if (db == null) {
			return false;
		}

		if (!db.hasAnchorColumn) {
			// Without an anchor column, assume anchors may be present.
			return true;
		}

		// Any row with a non-empty anchor sets the flag; IFNULL treats a NULL anchor as empty.
		String sql = String.format("         SELECT rowid         FROM %1$s         WHERE IFNULL(%2$s, '') != ''     "
				, "assignment_locations"
				, "anchor");
		BooleanJsonValue hasAnchor = new BooleanJsonValue(false);
		db.Query(sql, new BooleanRowHandler(hasAnchor, 1));
		return hasAnchor.value;
	}

	public final boolean hasBookInRange(int minBook, int maxBook) {
		TemplateDatabaseSchema db = getDatabase();
		if (db == null) {
			return false;
		}

		// Both bounds are inclusive: minBook 40 and maxBook 66 match books 40 through 66.
		String sql = String.format("SELECT id FROM %1$s WHERE %2$s >= %3$d AND %2$s <= %4$d"
				, new OtString("assignment_locations").value
				, "book"
				, minBook, maxBook);
		BooleanJsonValue hasRow = new BooleanJsonValue(false);
		db.Query(sql, new BooleanRowHandler(hasRow, 2));
		return hasRow.value;
	}

	public final boolean hasBookChapterVerse() {
		TemplateDatabaseSchema db = getDatabase();
		if (db == null) {
			return false;
		}

		// A row counts when any one of book, chapter or verse is non-zero.
		String sql = String.format("         SELECT rowid         FROM %1$s         WHERE %2$s != 0 OR %3$s != 0 OR %4$s != 0     "
				, "assignment_locations"
				, "book"
				, "chapter"
				, "verse");
		BooleanJsonValue hasBCV = new BooleanJsonValue(false);
		db.Query(sql, new BooleanRowHandler(hasBCV, 0));
		return hasBCV.value;
	}
}
