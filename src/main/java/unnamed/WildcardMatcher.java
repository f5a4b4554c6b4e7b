package unnamed;

public class WildcardMatcher extends ComparableObject
{
	/**
	 * Matches text from index start against pattern from index startStart. '*' matches any run and
	 * '?' one character.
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
				// A single '*' left in the pattern matches any rest of the text. Any other single
				// character is checked below.
				if (patternLength - startStart == 1)
				{
					matched = pattern.charAt(startStart) == 42;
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
				// An exhausted pattern matches only if the text is also exhausted.
				matched = textLength - start <= 0;
				decided = true;
			}
		}
		else
		{
			matched = false;
			decided = true;
		}

		if (!decided)
		{
			OtString s3 = new OtString(pattern);
			int i1 = s3.indexOfAny(startStart, wildcardChars.toString());
			if (i1 < 0)
			{
				int num10 = patternLength - startStart;
				// With no wildcard left, the rest must match exactly in length and content.
				if (textLength - start != num10 || StringUtil.compareRegion(text, start, pattern, startStart, num10) != 0)
				{
					return false;
				}
			}
			else
			{
				if (i1 != startStart)
				{
					if (StringUtil.compareRegion(text, start, pattern, startStart, i1 - startStart) != 0)
					{
						return false;
					}
					int num6 = start + i1 - startStart;
					return WildcardMatcher.matchWildcard(num6, i1, text, pattern);
				}
				OtString s2 = new OtString(text);
				if (pattern.charAt(startStart) != 42)
				{
					// '?' consumes one character. Reaching the end of the text is caught by the
					// bounds check on recursion.
					return WildcardMatcher.matchWildcard(start + 1, startStart + 1, text, pattern);
				}
				int i2 = i1 < patternLength - 1 ? s3.indexOfAny(i1 + 1, wildcardChars.toString()) : -1;
				if (i2 >= 0)
				{
					if (pattern.charAt(i2) == 42)
					{
						int i4 = i2 - startStart - 1;
						// The literal between two '*' is matched at its first occurrence, since
						// the next '*' can absorb the rest.
						int i3 = s2.indexOfSubstring(start, pattern, startStart + 1, i4);
						if (i3 < 0)
						{
							return false;
						}
						return WildcardMatcher.matchWildcard(i3 + i4, i2, text, pattern);
					}
					int i4 = i2 - startStart - 1;
					// Before a '?', every occurrence is tried in turn, because the first one may
					// not lead to a match.
					while (!found && start >= 0)
					{
						start = s2.indexOfSubstring(start, pattern, startStart + 1, i4);
						if (start < 0)
						{
							continue;
						}
						found = WildcardMatcher.matchWildcard(start + i4, i2, text, pattern);
						start++;
					}
					return found;
				}
				int i4 = patternLength - startStart - 1;
				if (i4 > textLength - start)
				{
					return false;
				}
				// A trailing literal after the last '*' must end the text, e.g. "*ab" against
				// "xab".
				int i3 = textLength - i4;
				if (s2.indexOfSubstring(i3, pattern, startStart + 1, i4) != i3)
				{
					return false;
				}
			}
			return true;
		}
		return matched;
	}
}
