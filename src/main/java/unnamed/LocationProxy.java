/*
 * Answers getSource and getLocation by forwarding to nameDelegate and locationDelegate. It returns
 * null when the matching delegate is unset rather than failing.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class LocationProxy extends ComparableObject
	implements ContentLocation, LocationProvider, SourceProvider, EventMarker
{
	public SourceProvider nameDelegate;
	public LocationProvider locationDelegate; 
	public EventMarker extraDelegate;
	
	@Override
	public final DocumentReader getSource()
	{
		return nameDelegate == null ? null : nameDelegate.getSource();
	}
	@Override
	public final otVerseLocation getLocation()
	{
		return locationDelegate == null ? null : locationDelegate.getLocation();
	}
}
