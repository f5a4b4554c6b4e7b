package quabevio.melvovio.util;

import java.util.regex.Pattern;

/**
 * Checks that a string has the form of an e-mail address: a local part, "@", and a domain with
 * at least one dot.
 */
public class EmailValidator
{
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validate( String email )
	{
		return email != null && EMAIL.matcher(email).matches();
	}
}
