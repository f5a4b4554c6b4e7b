/*
 * Stores a book's audio playback position in a managed table, one row per book and device
 * platform. open finds the row and load reads it, turning the track and time offset columns into
 * an AudioLocation.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;

public final class PlaybackPosition extends ManagedDataObject
{
	public final static Object lock = new Object();
	public final static LazyValue tableNameFactory = new LazyValue(new TableFactory(29));
	@Override
	public final OtString GetTableName()
	{
		return PlaybackPosition.TableName();
	}
	public static PlaybackPosition open(long bookId, otLibrary library)
	{
		{
			// A null library or a zero book id yields null.
			if ((library != null && (bookId != 0)))
			{
				{
					ManagedDataContext context = library.GetManagedDataContext();
					if ((context != null))
					{
						synchronized (PlaybackPosition.lock)
						{
							// The row id is a hash of the book id and the platform name, so each
							// platform keeps its own position for the same book.
							long trackPositionId = HashUtil.hashString(bookId, otDevice.getInstance().getPlatformName());
							// Existence is checked under the class-wide lock; a missing row yields
							// null instead of creating one.
							if (context.isObjectAvailable(trackPositionId, PlaybackPosition.TableName(), false))
							{
								return new PlaybackPosition(trackPositionId, library);
							}
						}
						return null;
					}
				}
			}
			return null;
		}
	}
	public static AudioLocation load(long bookId)
	{
		{
			PlaybackPosition position = PlaybackPosition.open(bookId, otLibrary.getInstance());
			if ((position == null))
			{
				return null;
			}
			{
				long track = position.getInt64AtColumnNamed("track");
				long timeOffset = position.getInt64AtColumnNamed("time_offset");
				return new AudioLocation(bookId, track, timeOffset);
			}
		}
	}
	public static OtString TableName()
	{
		return ((TableBuilder) PlaybackPosition.tableNameFactory.get()).GetTableName();
	}
	public PlaybackPosition(long id, otLibrary library)
	{
		// With a null library, the base receives a null context.
		super(id, PlaybackPosition.TableName(), ((library != null) ? library.GetManagedDataContext() : null));
	}
}
