/*
 * Turns a JSON license manifest read from a stream into a ProductStateChecker. resolve reads every
 * byte from the stream's current position, decodes the bytes as UTF-8 and parses the JSON. It then
 * builds one DRMLicenseRecord per policy object, mapping the drm violationPolicy and
 * authorizedInstall status strings to ints. parseCheckBack is the shared date helper; it treats
 * "never" and a missing object as no date. The result carries the customer id, the checkBack date
 * and the records in manifest order.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

import org.apache.commons.lang3.StringUtils;

public class LicenseParser extends ComparableObject implements ItemProvider
{
	@Override
	public final ProductStateChecker resolve(ManifestInputReader inputReader)
	{
		otEncoding utf8Encoding = otEncoding.Utf8();
		String manifestText;
		// Pairs the reader with UTF-8; the finally block disposes it even when the read throws.
		DisposableWrapper disposableWrapper = new DisposableWrapper(inputReader, utf8Encoding, true);

		try
		{
			DisposableBase stream = disposableWrapper.wrapped;
			int offset = ((SeekableFile) stream).Tell();
			// Only the bytes after the current position are read. For example, a length of 500
			// with Tell at 20 gives a 480-byte buffer.
			int remainingBytes = ((SeekableFile) stream).Length() - offset;

			byte[] buffer = new byte[remainingBytes];
			int bytesRead = ((SeekableFile) stream).Read(buffer, 0, buffer.length);
			// The buffer is limited to bytesRead, so a short read decodes only the bytes that
			// actually arrived.
			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(buffer, bytesRead, false);

			manifestText = disposableWrapper.encoding.GetString(byteArrayBuffer);
		}
		finally
		{
			disposableWrapper.Dispose();
		}

		JsonObjectWrapper root = ComparableObject.asType(JsonParser.parse(manifestText), JsonObjectWrapper.class);
		// A root that is not a JSON object makes asType yield null, and resolve then returns null.
		if (root == null)
		{
			return null;
		}

		long customerId = root.getLong("customerId");

		parseCheckBack("generated", root);
		CalendarDate checkBackDate = parseCheckBack("checkBack", root);
		ObjectList2 deviceList = new ObjectList2(EmptyState.class);
		JsonArrayList devices = root.getArray("devices");

		if (devices != null)
		{
			for (int i = 0; i < devices.array.length(); i++)
			{
				JsonObjectWrapper entry = devices.getObjectAt(i);
				if (entry != null && entry.getString("deviceKey") != null)
				{
					deviceList.addItem(new EmptyState());
				}
			}
		}

		ObjectList2 stringArray = new ObjectList2(DRMLicenseRecord.class);
		JsonArrayList policies = root.getArray("policies");
		if (policies != null)
		{
			// Array entries that are not objects are skipped, so the records keep the order of the
			// valid policies.
			for (int i = 0; i < policies.array.length(); i++)
			{
				JsonObjectWrapper policy = policies.getObjectAt(i);

				if (policy == null)
				{
					continue;
				}

				policy.getString("name");
				long productId = policy.getLong("productId");
				String productKey = policy.getString("key");
				boolean showInlineCopyright = policy.isBooleanValue("showInlineCopyright");
				JsonObjectWrapper drm = policy.getObject("drm");
				if (drm != null)
				{
					policy.getInt("maxDevices");
				}

				String violationPolicyString;
				if (drm == null)
				{
					violationPolicyString = null;
				}
				else
				{
					violationPolicyString = drm.getString("violationPolicy");
				}

				// Violation policy codes: missing or "none" gives 0, "block" 1, "prompt" 2,
				// "prompt_then_block" 3, "ignore" 4, and any other string stays 0. Each test tries
				// reference equality first and then StringUtils.equals on content.
				int policyType = 0;

				if (violationPolicyString != null)
				{
					if ("none" != violationPolicyString && !StringUtils.equals("none", violationPolicyString))
					{
						if ("block" == violationPolicyString || StringUtils.equals("block", violationPolicyString))
						{
							policyType = 1;
						}
						else
						{
							if ("prompt" == violationPolicyString || StringUtils.equals("prompt", violationPolicyString))
							{
								policyType = 2;
							}
							else
							{
								if ("prompt_then_block" == violationPolicyString || StringUtils.equals("prompt_then_block", violationPolicyString))
								{
									policyType = 3;
								}
								else
								{
									if ("ignore" == violationPolicyString || StringUtils.equals("ignore", violationPolicyString))
									{
										policyType = 4;
									}
								}
							}
						}
					}
				}
				else
				{
					policyType = 0;
				}

				// When drm is absent, parseCheckBack returns null, so the expiration wraps a null
				// date.
				CalendarDate drmExpirationDate = parseCheckBack("expires", drm);
				StoreInfoSyncer policyExpiration = new StoreInfoSyncer(drmExpirationDate, false);
				JsonObjectWrapper authorizedInstall;

				if (drm == null)
				{
					authorizedInstall = null;
				}
				else
				{
					authorizedInstall = drm.getObject("authorizedInstall");
				}

				// Install status codes: "active" gives 1, "temporary" -1, and "inactive", a
				// missing status or any other string stays 0.
				int authorizationStatus = 0;
				if (authorizedInstall != null)
				{
					String installStatus = authorizedInstall.getString("status");
					if (installStatus != null)
					{
						String activeStatusString = "active";
						if (activeStatusString == installStatus || StringUtils.equals(activeStatusString, installStatus))
						{
							authorizationStatus = 1;
						}
						else
						{
							String inactiveStatusString = "inactive";
							if (inactiveStatusString != installStatus && !StringUtils.equals(inactiveStatusString, installStatus))
							{
								String temporaryStatusString = "temporary";
								if (temporaryStatusString == installStatus || StringUtils.equals(temporaryStatusString, installStatus))
								{
									authorizationStatus = -1;
								}
							}
						}
					}
				}

				stringArray.addItem(new DRMLicenseRecord(productId, productKey, policyExpiration, showInlineCopyright, policyType, authorizationStatus));
			}
		}

		return new ProductStateChecker(customerId, checkBackDate, stringArray);
	}

	/**
	 * Returns null when the object is null or the field holds "never"; any other value goes to the
	 * ISO 8601 parser.
	 */
	public static CalendarDate parseCheckBack(String field, JsonObjectWrapper root)
	{
		if (root != null)
		{
			String dateString = root.getString(field);
			String neverString = "never";
			if (neverString != dateString && !StringUtils.equals(neverString, dateString))
			{
				return CalendarDate.parseIso8601(dateString);
			}
		}
		return null;
	}
}
