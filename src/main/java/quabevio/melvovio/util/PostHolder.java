package quabevio.melvovio.util;

import java.util.Map;

/**
 * A "POST" object to help with url encoding and
 * additional HTTP headers.
 */
public class PostHolder
{
	public Map<String, String> additionalHttpHeaders;
	public String url;
	public byte[] body;


	/**
	 * The header map and body array are stored as given, without copying.
	 */
	public PostHolder(String url, byte[] body, Map<String, String> additionalHttpHeaders)
	{
		this.url = url;
		this.body = body;
		this.additionalHttpHeaders = additionalHttpHeaders;
	}
}
