/*
 * Listener that receives an old ReferenceMarker and a new ObjectSet through OnTrustChanged.
 */
package unnamed;

public interface TrustChangeListener
	extends Listener
	{
  public void OnTrustChanged(ReferenceMarker oldTrust, ObjectSet newTrust);
	}
