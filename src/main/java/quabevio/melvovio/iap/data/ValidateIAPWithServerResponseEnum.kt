/*
 * Maps the server's purchase-validation answer to an enum value carrying a validity flag.
 */
package quabevio.melvovio.iap.data

enum class ValidateIAPWithServerResponseEnum(val response: String, val isValid: Boolean) {
	VALID("valid", true),
	INVALID("invalid", false);

	companion object {
		fun getServerResponseFromString(response: String): ValidateIAPWithServerResponseEnum {
			// Matching ignores case, so "VALID" gives VALID, and any unknown text gives INVALID.
			return when (response.lowercase()) {
				"valid" -> VALID
				"invalid" -> INVALID
				else -> INVALID
			}
		}
	}
}
