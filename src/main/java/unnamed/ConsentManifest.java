package unnamed;

import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.localization.otLocalizedString;
import core.otFoundation.text.otEncoding;
import core.otReader.trust.InvalidManifestException;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class ConsentManifest extends BaseRecord {
	public String manifestVersion;
	public ObjectArray consentGroups;
	public long consentVersion;

	public otLocalizedString purpose;
	public otLocalizedString religiousDisclaimer;
	public otLocalizedString prompt;

	public static ByteArrayBuffer getVerificationKey() {
		// placeholder for the 64-byte manifest signing key
		byte[] keyBytes = new byte[64];
		return new ByteArrayBuffer(keyBytes, 64, true);
	}
	
	public static ConsentManifest parse(ByteStore2 strBuf) {
		otEncoding.Utf8();

		// init the signature verifier
		HMACVerification hmac = new HMACVerification(getVerificationKey());

		// convert to string
		String str = otEncoding.Utf8().GetString(strBuf);
		
		// back up from the end of the string to the last character that isn't a hex digit
		int i;
		// Scans back from the end past every hex digit, so the signature is the longest trailing
		// run of 0-9, A-F and a-f. Signed data that itself ends in a hex digit would be taken as
		// part of the signature.
		for (i = str.length() - 1; i >= 0; i--) {
			char tmp = str.charAt(i);
			boolean hex = ('0' <= tmp && tmp <= '9') || ('A' <= tmp && tmp <= 'F') || ('a' <= tmp && tmp <= 'f');
			if (!hex) {
				break;
			}
		}
		int dataEnd = i + 1;
		// Rejects a string made only of hex digits (i is -1), one whose only non-hex character is
		// the first (i is 0), and one that ends in a non-hex character (dataEnd equals the length,
		// so there is no signature at all).
		if (i <= 0 || dataEnd >= str.length()) {
			throw new InvalidManifestException("Could not find the file\'s signature.");
		}

		// split the signed data from the hex signature at its end
		OtString text = new OtString(str);
		OtString data = text.substring(0, dataEnd);
		OtString signatureStr = text.substring(dataEnd, text.value.length());
		ByteStore2 signature = ByteStore2.fromHexString(new MutableText(signatureStr.value));
		if (signature == null) {
			throw new InvalidManifestException("Invalid manifest signature string");
		}

		// verify the data against the signature
		ByteStore2 dataBuffer = new ByteStore2(data);
		// The MAC is checked over the exact bytes before the signature, before any JSON parsing,
		// so a manifest that fails verification is never parsed.
		if (!hmac.VerifyMessage(dataBuffer, signature)) {
			throw new InvalidManifestException("The manifest has an invalid signature.");
		}
		
		// generate the manifest from JSON
		JsonObjectWrapper manifestJson = BaseRecord.asType(JsonParser.parse(data.value), JsonObjectWrapper.class);
		if (manifestJson == null) {
			throw new InvalidManifestException("The manifest content isn't valid JSON.");
		}
		ConsentManifest manifest = new ConsentManifest();
		ObjectList2 sections = new ObjectList2(ContentSection.class);
		
		// parse the "consent_set" section
		JsonObjectWrapper consentSet = manifestJson.getObject("consent_set");
		// If "consent_set" is missing, purpose, disclaimer and prompt stay null, consentVersion
		// stays 0, and the manifest has no groups.
		if (consentSet != null) {
			manifest.purpose = otLocalizedString.WithJson(consentSet.getValue("purpose"));
			manifest.religiousDisclaimer = otLocalizedString.WithJson(consentSet.getValue("religious_disclaimer"));
			manifest.prompt = otLocalizedString.WithJson(consentSet.getValue("prompt"));
			manifest.consentVersion = consentSet.getLong("version");
		}
		
		// parse the "groups" section within "consent_set"
		JsonArrayList groups = consentSet == null ? null : consentSet.getArray("groups");
		if (groups != null) {
			
			// process each group which describes one consent category
			for (int g = 0; g<groups.array.length(); g++) {
				JsonObjectWrapper group = groups.getObjectAt(g);
				// Array entries that are not objects are skipped rather than rejected.
				if (group == null) continue;
				
				// store the section meta data
				ContentSection sect = new ContentSection();
				sect.key = group.getString("id");
				sect.sortOrder = group.getLong("version");
				sect.title = otLocalizedString.WithJson(group.getValue("name"));
				sect.description = otLocalizedString.WithJson(group.getValue("purpose"));
				sect.enabled = group.isBooleanValue("strictly_necessary");
				sect.type = group.getString("key");
				
				// parse this section's "services" array
				ObjectList2 consentItems = new ObjectList2(TocEntry.class);
				JsonArrayList services = group.getArray("services");
				if (services != null) {
					
					// process each service within this category
					for (int j = 0; j<services.array.length(); j++) {
						JsonObjectWrapper service = services.getObjectAt(j);
						if (service == null) continue;
						
						// generate one service item
						TocEntry item = new TocEntry();
						// isHidden is true unless the service gives "preferred_value"; only the
						// key's presence is checked before its boolean is read.
						item.isHidden = true; // default unless the manifest gives a preferred value
						item.label = service.getString("id");
						item.position = service.getLong("version");
						item.displayName = otLocalizedString.WithJson(service.getValue("name"));
						item.shortName = otLocalizedString.WithJson(service.getValue("publisher"));
						item.description = otLocalizedString.WithJson(service.getValue("purpose"));

						String key = service.getString("key");
						item.href = key;
						
						// link the service back to its group
						item.children = sect;
						
						// check if this service has a preferred value
						if (service.getValue("preferred_value") != null) {
							
							// override the default setting with the JSON data
							item.isHidden = service.isBooleanValue("preferred_value");
						}

						// append to the list of consent group services
						consentItems.addItem(item);
					}
				}
				sect.items = consentItems.toTypedList();
				
				// append to the list of consent groups
				sections.addItem(sect);
			}
		}

		// grab the other fields
		String date = manifestJson.getString("generated");
		String appName = manifestJson.getString("app_name");
		String version = manifestJson.getString("manifest_version");

		// save and return the manifest
		manifest.manifestVersion = version;
		// Only manifest_version and the groups are stored; "generated" and "app_name" are read but
		// not kept.
		manifest.consentGroups = sections.toTypedList();
		return manifest;
	}

	public final TocEntry findServiceByKey(String key) {
		
		// look for the specified service in all groups
		Iterator groupIter = this.consentGroups.iterator();
		while (groupIter.hasNext()) {
			ContentSection group = (ContentSection) groupIter.next();
			Iterator serviceIter = group.items.iterator();
			while (serviceIter.hasNext()) {
				TocEntry service = (TocEntry) serviceIter.next();
				
				// stop if this is the service the caller is looking for
				if (service.href==key || StringUtils.equals(service.href, key)) return service;
			}
		}
		
		// service not found
		return null;
	}
}
