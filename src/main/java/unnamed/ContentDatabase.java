/*
 * A SQLite data context for one publication that serves row objects by id for blocks, anchors,
 * manifest, spine, table of contents and media. It also attaches separate index databases on
 * demand. A bit mask of parts drives two features: canAppend attaches one database per set bit to
 * a backup connection, and setPreferredTrack applies the service's migrations for parts not yet
 * recorded in loadedMask, guarded by lock. The constructor validates the file and service,
 * registers the database as a callback and defers loading the publication info to lazyInfo.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class ContentDatabase extends SqliteDataContext implements ChapterReader, EventHandler
{
	public final EpubDatabaseMigrator service;
	public final SourceBackedSettings epubFile;
	/**
	 * Bits of parts already handled; 0xffff counts as everything loaded.
	 */
	public int loadedMask;
	public final LazyValue lazyInfo;
	public final Object lock;
	public final static LazyValue dataModel = new LazyValue(new SchemaFactory(9));
	@Override
	public final SpineBlock findFirstBlock(long blockId)
	{
		{
			SqlRowFactory factory = SpineBlock.BLOCK_QUERY;
			// The blockId argument is not used. The row with the smallest id in "blocks" is
			// returned, or null when that id is not positive.
			String sql = String.format("SELECT id FROM %1$s ORDER BY id ASC LIMIT 1", "blocks");
			long id = (Long) this.Query(sql, EmptyObjectList.EMPTY, SqliteDataContext.ScalarInt64);
			if ((id <= 0))
			{
				return null;
			}
			return new SpineBlock(id, this);
		}
	}
	@Override
	public final SpineBlock findLastBlock(long blockId)
	{
		{
			SqlRowFactory factory = SpineBlock.BLOCK_QUERY;
			// Works like findFirstBlock but picks the largest id.
			String sql = String.format("SELECT id FROM %1$s ORDER BY id DESC LIMIT 1", "blocks");
			long id = (Long) this.Query(sql, EmptyObjectList.EMPTY, SqliteDataContext.ScalarInt64);
			if ((id <= 0))
			{
				return null;
			}
			return new SpineBlock(id, this);
		}
	}
	@Override
	public final long getOffsetAt(long id)
	{
		// Ignores id and returns the product id for the whole database.
		return ProductIdReader.getProductId(this);
	}
	@Override
	public final AnchorRecord getSeekPoint(long id)
	{
		return new AnchorRecord(id, this);
	}
	@Override
	public final ManifestItem getHeader(long id)
	{
		return new ManifestItem(id, this);
	}
	@Override
	public final SpineItem getChunkAt(long id)
	{
		return new SpineItem(id, this);
	}
	@Override
	public final SpineBlock getPrevious(long id)
	{
		return new SpineBlock(id, this);
	}
	@Override
	public final TableOfContentsRow getCueAt(long id)
	{
		return new TableOfContentsRow(id, this);
	}
	@Override
	public final ContentMediaItem getIndexAt(long id)
	{
		return new ContentMediaItem(id, this);
	}
	@Override
	public final long getDurationBetween(long id, long otherId)
	{
		// Returns id unchanged and ignores otherId.
		return id;
	}
	@Override
	public final long getSegmentStart(long id)
	{
		return id;
	}
	@Override
	public final void setPreferredTrack(int parts)
	{
		if (this.epubFile == null || this.lazyInfo == null)
		{
			return;
		}
		else
		{
			if ((this.service != null))
			{
				// Example: with loadedMask 1 and parts 3, 1 & 3 = 1 differs from 3, so the missing
				// parts still need migrating.
				if (((this.loadedMask & parts) != parts))
				{
					// A database that already reports a nonzero version is treated as fully
					// loaded, so no migration runs and every part bit is marked.
					if ((this.GetCurrentVersion() != 0))
					{
						this.loadedMask = 0xffff;
					}
					else
					{
						synchronized (this.lock)
						{
							// Checked again inside the lock, so two threads asking for the same
							// parts apply the migrations only once.
							if (((this.loadedMask & parts) != parts))
							{
								this.service.applyMigrations(this, parts);
								// Records the parts only after applyMigrations returns; if it
								// throws, the bits stay clear and a later call tries again.
								this.loadedMask = (this.loadedMask | parts);
							}
						}
					}
				}
			}
		}
	}
	@Override
	public final int GetExpectedVersion()
	{
		return 4;
	}
	@Override
	public final void handle(FileEntry2 file, SourceBackedSettings settings)
	{
		// Switches the context to the given file and sets mode 1; the settings argument is unused.
		this.SetFile(file);
		this.SetMode(1);
	}
	@Override
	public final TableRegistry GetDataModel()
	{
		return ContentDatabase.DataModel();
	}
	@Override
	public final IndexedSequence GetMigrations()
	{
		{
			Object defaults = ObjectArray.defaultValues;
			DatabaseMigrator migrator = this.service;
			// Falls back to the shared migrator instance when no service is set; if that is null
			// too, an argument exception naming "service" is thrown.
			if ((migrator == null))
			{
				migrator = EpubDatabaseMigrator.getInstance();
			}
			{
				MigrationTask command = new MigrationTask();
				if ((migrator == null))
				{
					throw new otArgumentNullException("service");
				}
				command.target = migrator;
				{
					Class<VersionedTask> taskClass = VersionedTask.class;
					VersionedTask[] tasks = {command};
					// The migration list always holds exactly the one task wrapping that migrator.
					return new ObjectArray(taskClass, tasks, 1, false);
				}
			}
		}
	}
	public static TableRegistry DataModel()
	{
		return (TableRegistry) ContentDatabase.dataModel.get();
	}
	public static boolean attachDatabase(DatabaseStore store, String alias, SqliteDatabaseBackup backup)
	{
		if ((store != null))
		{
			{
				// Single quotes are doubled so the path stays inside the quoted SQL literal.
				String path = store.getPath().replaceAll("'", "''");
				// An alias that is already attached is left in place and counts as success.
				if (!backup.hasDatabase(alias))
				{
					{
						String createCmd = String.format("ATTACH '%1$s' AS '%2$s'", path, alias);
						if (!backup.database.Execute(createCmd))
						{
							return false;
						}
					}
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	// Each bit of parts selects one index database to attach.
	@Override
	public final boolean canAppend(int parts, SqliteDatabaseBackup backup)
	{
		{
			SourceBackedSettings file = this.epubFile;
			// Returns false without attaching anything when the file, the backup or the loaded
			// publication is missing.
			if (file != null && backup != null)
			{
				{
					Publication publication = (Publication) this.lazyInfo.get();
					if ((publication != null))
					{
						{
							DispatchingTask sources = new DispatchingTask(file, publication, 6);
							boolean attached = true;
							// For example, parts 0x05 attaches "opf" and "block"; parts 0 attaches
							// nothing and returns true.
							if ((parts & 1) == 1)
							{
								attached = ContentDatabase.attachDatabase(file.getDocument(String.format("%1$s.sqlite", publication.basePath)), "opf", backup);
							}
							if ((parts & 2) == 2)
							{
								// The non-short-circuit &= still attempts each later attachment
								// after one fails. The result is true only if every requested
								// attachment succeeds.
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("AnchorIndex"), "anchor", backup);
							}
							if ((parts & 4) == 4)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("BlocksIndex"), "block", backup);
							}
							if ((parts & 8) == 8)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("DictionaryIndex"), "dictionary", backup);
							}
							if ((parts & 0x10) == 16)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("Content"), "related_content", backup);
							}
							if ((parts & 0x20) == 32)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("TocIndex"), "toc", backup);
							}
							if ((parts & 0x40) == 64)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("VerseIndex"), "verse", backup);
							}
							if ((parts & 0x100) == 256)
							{
								attached &= ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("parsings"), "parsings", backup);
							}
							// The 0x80 bit is checked last, after 0x100, and its result is
							// combined with all the earlier ones.
							if ((parts & 0x80) == 128)
							{
								return ContentDatabase.attachDatabase((DatabaseStore) sources.invoke_4("lexemes"), "lexemes", backup) & attached;
							}
							return attached;
						}
					}
				}
			}
			return false;
		}
	}
	public ContentDatabase(SourceBackedSettings epubFile, EpubDatabaseMigrator service, DatabaseStore source)
	{
		super(source);
		this.lock = new Object();
		// Set before the argument checks; on success it is reset to 0, so no parts count as loaded
		// yet.
		this.loadedMask = 0xffff;
		if ((epubFile == null))
		{
			throw new otArgumentNullException("epubFile");
		}
		else
		{
			if ((service == null))
			{
				throw new otArgumentNullException("service");
			}
			else
			{
				this.loadedMask = 0;
				this.service = service;
				this.epubFile = epubFile;
				// The database registers itself with the service for this file, then creates the
				// lazy publication info that canAppend reads.
				service.registerCallback(epubFile, this);
				this.lazyInfo = new LazyValue(new DelegatingCallback(this, 26));
				return;
			}
		}
	}
}
