/*
 * Single-method callback that receives one untyped result; fetchConsentSettings passes it the
 * settings.
 */
package unnamed;

public interface Callback
{

	void invoke(final Object input);
}
