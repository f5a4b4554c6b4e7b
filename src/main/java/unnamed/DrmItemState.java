package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;

import java.util.ArrayList;

/**
 * Manages the state of a thing that requires DRM limits.
 */
public class DrmItemState extends ComparableObject
{
	/** The item providing DRM information */
	public final ComparableObject	item;
	
	/** The library */
	public final ComparableObject	library;
	
	/** The DRM settings being used */
	public ComparableObject	state;

	
	/**
	 * Constructor
	 * @param entryIn License information source
	 * @param libraryIn Library object
	 */
	public DrmItemState(ComparableObject entryIn, ComparableObject libraryIn)
	{
		item 		= entryIn;
		library 	= libraryIn;
		// This constructor leaves state null, so needsLicenseRefresh throws for such an object.
		state  		= null;
	}

	/**
	 * Constructor
	 * @param item Library entry
	 */
	public DrmItemState(LibraryProduct item)
	{
		this(item, otLibrary.getInstance());
	}

	/**
	 * Constructor
	 * @param item Library entry
	 * @param library Library instance
	 */
	public DrmItemState(LibraryProduct item, otLibrary library)
	{
		super();
		SettingsManager settings = SettingsManager.getInstance();
		this.item = item;
        this.library = library;
		state = settings;
	}

	
	/**
	 * Return availability status on this entry
	 * @return 1 if owned, 2 if licensed, 0 if unavailable
	 */
	public int getAvailability()
	{
		if (((LibraryProduct)item).ownsProduct())
		{
			return 1;
		}
		else if (getLicenses().items.size() > 0)
		{
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Return a license for this thing that will let us open it
	 * @return A valid license if one exists, or null
	 */
	public SubscriptionRecord getValidLicense()
	{
		SubscriptionRecord			result;
		RecordComparator	comp = new RecordComparator();
		ObjectList2				records = getLicenses();
		
		result = null;
		
		if (records.items.size() > 0)
		{
			for (SubscriptionRecord record : (ArrayList<SubscriptionRecord>)records.items)
			{
				// Keeps the record that the comparator ranks highest, so the last one of equal
				// rank is not chosen.
				if (result == null || comp.compareValues(result, record)<0 )
					result = record;
			}

			if (result != null)
			{
				int status = result.GetStatus();
				
				switch (status)
				{
				// Only statuses 1, 3 and 4 count as usable; otherwise no license is returned, even
				// if a lower-ranked one would qualify.
				case 1:
				case 3:
				case 4:
					break;
				default:
					result = null;
				}		
			}
		}
		
		return result;
	}

	/**
	 * Returns an aggregate status constant representing the overall status
	 * of all licenses of this item.
	 * @return The aggregate status
	 */
	public int getAggregateStatus()
	{
		int			result;
		ObjectList2				licenses = getLicenses();
		
		result = 0;

		// Status precedence, highest first: 1, 3, 4, 6, 2, 5; unknown statuses leave the result
		// unchanged and no licenses give 0.
		for (SubscriptionRecord record : (ArrayList<SubscriptionRecord>)licenses.items)
		{
			final int lstat = record.GetStatus();
			
			switch (lstat)
			{
			case 1:
				result = 1;
				break;

			case 3: 
				if (result != 1)
				{
					result = 3;
				}

				break;

			case 4: 
				if (result != 1 && result != 3)
				{
					result = 4;
				}

				break;

			case 6:
				if (result == 2 || result == 5 || result == 0)
				{
					result = 6;
				}

				break;

			case 2:
				if (result == 0 || result == 5)
				{
					result = 2;
				}

				break;
			case 5:
				if (result == 0)
				{
					result = 5;
				}

			}
		}

		return result;
	}

	/** 
	 * Return the set of licenses for this item
	 * @return Licenses associated with {@link #item}
	 */
	public ObjectList2 getLicenses()
	{
		ObjectList	licIds;
		ObjectList2			licenses;
		
		licenses = new ObjectList2(SubscriptionRecord.class);
		
		licIds = ((otLibrary)library).GetAssociatedObjectIds((LibraryProduct)item, SubscriptionRecord.TableName(), 0);
		
		if (licIds != null)
		{
			for (LongValue licId : (ArrayList<LongValue>)licIds.items)
			{
				licenses.addItem(new SubscriptionRecord(licId.value, (otLibrary)library));
			}
		}

		return licenses;
	}
	
	/**
	 * Return TRUE if this thing can be opened
	 * @return True if it can be accessed either by ownership or licensing
	 */
	public boolean canOpen()
	{
		long	thingId;
		boolean				blocked;
		
		thingId = ((LibraryProduct)item).GetObjectId();
		blocked = DRMManager.getInstance().isUnlicensed(thingId);

		// Inverts the flag, so the variable holds "allowed" rather than "blocked" from here on.
		blocked = blocked == false;
		blocked = blocked && (((LibraryProduct)item).ownsProduct() || (getValidLicense() != null));

		return blocked;
	}
	
	/**
	 * Return TRUE if this license is out of date and this item should be licensed in order to retain
	 * access to it
	 * @return Return 'true' to try to update acess, 'false' otherwise.
	 */
	public boolean needsLicenseRefresh()
	{
        LibraryProduct	item;
		boolean				refresh;
		
		refresh = true;
		item    = (LibraryProduct)this.item;

		// Owned items never need a refresh unless they are type 8, which are checked through their
		// billing subscription.
		if (item.ownsProduct() == false || item.getDocumentType() == 8)
		{
			boolean			allActive = false;
			boolean				expAvail = false;
		
			// Setting 1365 decides whether recently expired licenses alone trigger a refresh.
			boolean testChecker = ((SettingsManager)state).readBool(1365, false);

			if (item.getDocumentType() == 8)
			{
				long	thingId  = item.GetObjectId();
                ObjectList2				subscriptions = SubscriptionRecord.forBillingId(thingId, otLibrary.getInstance());
                SubscriptionRecord expRecord = ComparableObject.asType(subscriptions.items.size() == 0 ? null : subscriptions.get(0L), SubscriptionRecord.class);
				
				if (expRecord != null)
				{
					allActive = expRecord.IsValid();
					
					if (allActive == false)
					{
						CalendarDate now = new CalendarDate();


						// a license that expired less than 28 days ago is worth refreshing as well
						if (now.daysSince(expRecord.GetExpires()) < 28)
						{
							expAvail = true;
						}
					}
					

				}
			}
			
			ObjectList2				licenses = getLicenses();
			
			for (SubscriptionRecord lic1 : (ArrayList<SubscriptionRecord>)licenses.items)
			{
				if (lic1.IsValid())
				{
					allActive = true;
				}
				else 
				{
				    CalendarDate	now = new CalendarDate();


					// a license that expired less than 28 days ago is worth refreshing as well
						
					if (now.daysSince(lic1.GetExpires()) < 28)
					{
						expAvail = true;
					}

				}

			}

			// Any active license forces a refresh; otherwise only a recent expiry with the setting
			// on does.
			refresh = allActive || (testChecker && expAvail);
		}
		
		return refresh;
	}


}
