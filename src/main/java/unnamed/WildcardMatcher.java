/*
 * Matches text against a glob pattern in which '*' stands for any run of characters and '?' for
 * exactly one character. matchWildcard works recursively on a text index and a pattern index,
 * consuming one literal run or wildcard at a time. For example, "genesis" against "gen*" compares
 * "gen", recurses at index 3 of both strings, and succeeds because only '*' remains.
 */
package unnamed;

public class WildcardMatcher extends ComparableObject
{
	/**
	 * start indexes text and startStart indexes pattern; a call with 0, 0 matches the whole
	 * strings.
	 */
	public static boolean matchWildcard(int start, int startStart, String text, String pattern)
	{
		int textLength = text.length();
		int patternLength = pattern.length();
		boolean found = false;
		StringBuilder wildcardChars = new MutableText(new char[] { '*', '?', '\000' }).buffer;
		boolean matched;
		boolean decided;

		// Settle the cases where the pattern or the text is exhausted
		if (startStart <= patternLength && start <= textLength)
		{
			if (patternLength != startStart)
			{
				// With one pattern character left, only a '*' settles the match; any other
				// character goes on to the general path below.
				if (patternLength - startStart == 1)
				{
					matched = pattern.charAt(startStart) == '*';
					decided = matched;
				}
				else if (textLength == start)
				{
					matched = false;
					decided = true;
				}
				else
				{
					matched = false;
					decided = false;
				}
			}
			else
			{
				// The pattern is used up, so this is a match only if the text is used up too.
				matched = textLength - start <= 0;
				decided = true;
			}
		}
		else
		{
			// An index past the end of its string counts as no match.
			matched = false;
			decided = true;
		}

		if (!decided)
		{
			OtString patternText = new OtString(pattern);
			int wildcardIndex = patternText.indexOfAny(startStart, wildcardChars.toString());
			if (wildcardIndex < 0)
			{
				int restLength = patternLength - startStart;
				// With no wildcard left, the rest of the text must have the same length and the
				// same content.
				if (textLength - start != restLength || StringUtil.compareRegion(text, start, pattern, startStart, restLength) != 0)
				{
					return false;
				}
			}
			else
			{
				if (wildcardIndex != startStart)
				{
					// The literal prefix before the wildcard must match. Matching then resumes at
					// the wildcard, with both indexes advanced by the prefix length.
					if (StringUtil.compareRegion(text, start, pattern, startStart, wildcardIndex - startStart) != 0)
					{
						return false;
					}
					int nextStart = start + wildcardIndex - startStart;
					return WildcardMatcher.matchWildcard(nextStart, wildcardIndex, text, pattern);
				}
				OtString textString = new OtString(text);
				// A '?' consumes exactly one text character.
				if (pattern.charAt(startStart) != '*')
				{
					return WildcardMatcher.matchWildcard(start + 1, startStart + 1, text, pattern);
				}
				int nextWildcard = wildcardIndex < patternLength - 1 ? patternText.indexOfAny(wildcardIndex + 1, wildcardChars.toString()) : -1;
				if (nextWildcard >= 0)
				{
					// When this '*' is followed by another '*', the first occurrence of the
					// literal between them is enough, because the next '*' can absorb any later
					// text.
					if (pattern.charAt(nextWildcard) == '*')
					{
						int literalLength = nextWildcard - startStart - 1;
						int matchStart = textString.indexOfSubstring(start, pattern, startStart + 1, literalLength);
						if (matchStart < 0)
						{
							return false;
						}
						return WildcardMatcher.matchWildcard(matchStart + literalLength, nextWildcard, text, pattern);
					}
					// When followed by '?', each occurrence of the literal is tried in turn,
					// backtracking until one leads to a full match or none remain.
					int literalLength = nextWildcard - startStart - 1;
					while (!found && start >= 0)
					{
						start = textString.indexOfSubstring(start, pattern, startStart + 1, literalLength);
						if (start < 0)
						{
							continue;
						}
						found = WildcardMatcher.matchWildcard(start + literalLength, nextWildcard, text, pattern);
						start++;
					}
					return found;
				}
				// With no wildcard after this '*', the literal tail must end the text. For
				// example, "*sis" against "genesis" needs "sis" at 7 - 3 = 4.
				int literalLength = patternLength - startStart - 1;
				if (literalLength > textLength - start)
				{
					return false;
				}
				int matchStart = textLength - literalLength;
				if (textString.indexOfSubstring(matchStart, pattern, startStart + 1, literalLength) != matchStart)
				{
					return false;
				}
			}
			return true;
		}
		return matched;
	}
}
