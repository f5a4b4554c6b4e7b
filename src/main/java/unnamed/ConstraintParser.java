package unnamed;

public final class ConstraintParser extends ComparableObject
{
	public final String text;

	public boolean empty;

	public boolean optional;

	public final ElementList terms;

	public int parseState, minCount, maxCount;

	/**
	 * Tokenizes text into terms; a top-level parser starts with minCount 1 and maxCount 0, a
	 * nested one with 0 and 20, until a count constraint overrides them.
	 */
	public ConstraintParser(final String text, final boolean topLevel)
	{
		this.text = text;
		this.empty = false;
		this.optional = false;
		this.terms = new ElementList(5);

		this.parseState = 0;
		if(topLevel)
		{
			this.minCount = 1;
			this.maxCount = 0;
		}
		else
		{
			this.minCount = 0;
			this.maxCount = 20;
		}

		// Terms are separated by spaces or vertical bars; a parenthesized group
		// is taken as one term. A number followed by 'w', 'v' or 'c', an
		// optional 'o', and then a space or the end of the text sets the count
		// constraint instead of forming a term.

		// Text of the term that we are currently tokenizing
		final MutableText termText;
		// Offset into this.text where we are scanning
		int curPos;
		// The constraint text, used to cut out parenthesized groups
		final OtString abr;
		char curCh;
		int tmpPos;
		// Set once a 'w', 'v' or 'c' ends the number
		boolean done;
		// Set once a character that is neither a digit nor a mode letter is met
		boolean invalid;
		// Temporary int used to hold the value of a parsable constraint count
		int tmpInt;
		// Mode specification for our current parse constraint
		int parseState;
		// Index of the matching closing parenthesis
		int groupType;
		// Indicates if the current parse constraint is optional
		boolean optionalConstraint;

		this.optional = false;

		termText = new MutableText();

		abr = new OtString(text);
		// Tokenizing loop
		curPos = 0;
		while(curPos < this.text.length())
		{
			curCh = this.text.charAt(curPos);
			switch(curCh)
			{
			// Beginning parse constraint character
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				{
					// Parsable constraint
					done = false;
					invalid = false;
					// -1 remains only when no mode letter ended the number; then done stays false
					// and the digits are kept as term text.
					parseState = -1;
					tmpInt = 0;
					tmpPos = curPos;

					while(!invalid && !done && tmpPos < this.text.length())
					{
						curCh = this.text.charAt(tmpPos);
						switch(curCh)
						{
							case 'w':
								parseState =  0x00;
								done = true;
								break;
							case 'v':
								parseState = 0x01;
								done = true;
								break;
							case 'c':
								parseState = 0x02;
								done = true;
								break;
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
							// Digits accumulate in base 10, so "12w" gives 1 * 10 + 2 = 12; a long
							// digit run is not range-checked and can overflow int.
							tmpInt = tmpInt * 10;
							tmpInt += this.text.charAt(tmpPos) - '0';
							break;
							default:
								invalid = true;
								break;
						}
						++tmpPos;
					}

					// Check for optional (ends in "o")
					optionalConstraint = false;
					// The 'o' is read only after a mode letter, so "3wo" is optional while "3o" is
					// not a constraint at all.
					if(done && tmpPos < this.text.length() && this.text.charAt(tmpPos) == 'o')
					{
						++tmpPos;
						optionalConstraint = true;
					}

					// Check to make sure we're at the end of the string, or
					// that the
					// parse constraint is followed by a space
					if(tmpPos == this.text.length())
					{
						// Reaching the end marks the parser empty only if no term and no pending
						// term text came before the constraint; this runs even when done is false.
						this.empty = this.terms.items.size() == 0 && termText.buffer.length() == 0;
					}
					else if(done)
					{
						// A constraint must be followed by a space, so "3wx" falls through and its
						// first digit becomes term text.
						if(this.text.charAt(tmpPos) != ' ')
						{
							done = false;
						}
					}

					// If we found a parsable parse constraint, store it and
					// continue after it.
					if(done)
					{
						this.maxCount = tmpInt;
						// The count is stored in maxCount and the mode value 0, 1 or 2 in
						// minCount.
						this.minCount = parseState;
						this.optional = optionalConstraint;
						curPos = tmpPos;
					}
					else
					{
						// If we couldn't find a parsable parse constraint,
						// accept the character and move on.
						termText.appendChar(this.text.charAt(curPos));
						// Only the first digit is consumed here; the following characters are
						// scanned again on the next pass.
						++curPos;
					}
					break;
				}
				// Group characters
				case '(':
				{
					// The whole parenthesized group, both parentheses included, becomes one term.
					groupType = StoreInfoSyncer.findClosingParen(curPos, this.text);
					// Check to make sure it closes in the constraint
					if(groupType > curPos)
					{
						addTerm(abr.substring(curPos, groupType + 1));
						curPos = groupType + 1;
					}
					else
					{
						// Without a matching closing parenthesis the '(' is dropped and scanning
						// goes on.
						++curPos;
					}
					break;
				}
				// Whitespace
				case ' ':
				{
					if(termText.buffer.length() > 0)
					{
						this.addTerm(new OtString(termText));
						termText.Clear();
					}
					// Runs of spaces collapse, so no empty term is produced between them.
					while(curPos < this.text.length() && this.text.charAt(curPos) == ' ')
					{
						++curPos;
					}
					break;
				}
				// Or (vertical bar)
				case '|':
				{
					if(termText.buffer.length() > 0)
					{
						this.addTerm(new OtString(termText));
						termText.Clear();
					}
					++curPos;
					// Any vertical bar sets parseState to 1, which isSatisfied reads to tell an
					// alternative list from a plain one.
					this.parseState = 0x01;
					break;
				}
				// Every unqualified character gets added.
				default:
				{
					termText.appendChar(this.text.charAt(curPos));
					++curPos;
					break;
				}
			}
		}
		// If there's anything left in the token builder, make a default term
		if(termText.buffer.length() > 0)
		{
			addTerm(new OtString(termText));
		}
		// If it was empty, clean the stuff out as well.
		if(this.empty)
		{
			// An empty constraint keeps no terms, even ones added after the trailing count was
			// found.
			terms.Clear();
		}
	}

	/**
	 * Returns true at once when the text holds no vertical bar; otherwise it recurses into each
	 * parenthesized term in turn.
	 */
	public static boolean isSatisfied(final OtString given)
	{
		// Create a parser for the parse constraint that we're trying to meet
		final ConstraintParser cp = new ConstraintParser(given.value, true);
		// The list of tokens that had been parsed from the parse constraint
		// string in this parser.
		final ObjectList tokens;
		// Loop control variable
		boolean done;
		// Index of the term being checked
		int index;
		// The current token
		OtString token;
		// The text contained in the current token
		MutableText tokenTxt;
		// String for the inner text, inside a pair of parentheses, for
		// recursive parsing
		OtString innerText;
		// Without any vertical bar the parse constraint is satisfied.
		if(cp.parseState == 0x00)
		{
			return true;
		}

		tokens = cp.terms;

		// Assume we don't meet the parse constraint
		done = false;
		index = 0;
		// Each pass reads the next term; the loop ends when a group is satisfied or the terms
		// run out.
		while(!done)
		{
			if(tokens.items.size() > index)
			{
				token = (OtString) tokens.getItem(index);
			}
			else
			{
				break;
			}
			tokenTxt = new MutableText(token);
			if(tokenTxt.charAtIndex(0) == '(')
			{
				// Drops the closing then the opening parenthesis, so "(a|b)" becomes "a|b" for the
				// recursive check.
				tokenTxt.deleteCharAt(tokenTxt.buffer.length() - 1);
				tokenTxt.deleteCharAt(0);
				innerText = new OtString(tokenTxt);
				done = isSatisfied(innerText);
			}
			++index;
		}
		return done;
	}

	public final void addTerm(final OtString term)
	{
		// Null and zero-length terms are ignored.
		if(term != null && term.value.length() > 0)
		{
			terms.add(term);
		}
	}
}
