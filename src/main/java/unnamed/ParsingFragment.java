/*
 * Holds the word parsings for one source location in a context product, and turns them into a page
 * script for a web text view. Each parsing is a hash table with fields such as strongs, gk, lemma,
 * lemma-id and parse. Static helpers build the parsing list from hyperlink data or rebuild a whole
 * fragment from JSON, and toJsonObject writes the same three fields back. renderToView walks each
 * parsing and gathers one JSON object per parsing. For this it looks up lexicon rows, parse
 * descriptions and dictionary excerpts through the library and the source book's lexeme database.
 * It then runs one script that loads each dictionary's styles and passes the array to
 * BiblePlus.Fragments.parsings.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otReader.webTextView.otWebTextView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public final class ParsingFragment extends ComparableObject implements ValueMarker
{
	//Identity
	public final long contextProductId;
	public final ReadingLocation sourceLocation;

	//Content
	public final ElementList parsings;

	/**
	 * Rejects a zero context product id and a null source location. The parsings list may be null,
	 * and both toJsonObject and renderToView check for that.
	 */
	public ParsingFragment(long contextProductId, ElementList parsings, ReadingLocation sourceLocation)
	{
		if (contextProductId == 0) { throw new otException("contextProductId == 0"); }
		if (sourceLocation == null) { throw new otArgumentNullException("sourceLocation"); }

		this.contextProductId = contextProductId;
		this.parsings = parsings;
		this.sourceLocation = sourceLocation;
	}

	/**
	 * Accepts either a list or a single hash table. From a list, only the ValueHashTable items are
	 * kept, in their order, and other items are skipped without error. A lone table becomes a
	 * one-item list, and any other input gives an empty list.
	 */
	public static ElementList collectParsings(ComparableObject data)
	{
		ElementList ret = new ElementList();

		ObjectList arData;
		ValueHashTable hT;
		if ((arData = ComparableObject.asType(data, ObjectList.class)) != null)
		{
			ComparableObject item;
			for (int i = 0; i < arData.items.size(); i++)
			{
				item = arData.getItem(i);
				if (item instanceof ValueHashTable)
				{
					hT = ComparableObject.asType(item, ValueHashTable.class);
					ret.add(hT);
				}
			}
		}
		else if ((hT = ComparableObject.asType(data, ValueHashTable.class)) != null)
		{
			ret.add(hT);
		}

		return ret;
	}

	/**
	 * Reads the "data-parse" value from the hyperlink's data and hands its value node to
	 * collectParsings. The data must be a JsonObjectWrapper that holds that key, because neither
	 * lookup result is checked before it is used.
	 */
	public static ElementList parsingsFromData(HyperlinkTarget ht)
	{
		JsonObjectWrapper dataLbl = ComparableObject.asType(ht.data, JsonObjectWrapper.class);
		JsonValueNode data = dataLbl.getValue("data-parse");

		return collectParsings(data.getValueNode());
	}

	/**
	 * Rebuilds a fragment in the shape toJsonObject writes. It returns null when parsingData is
	 * absent or any entry is not an object whose value node is a ValueHashTable. It also returns
	 * null when contextProductId is zero, or sourceLocation is missing or cannot be parsed. For
	 * example, in a three-entry array whose second entry is a string, the loop stops after index 1
	 * and the method returns null.
	 */
	public static ParsingFragment parseFromJson(JsonObjectWrapper o)
	{
		JsonArrayList aP = o.getArray("parsingData");
		if (aP != null)
		{
			//Build parsingData list
			boolean success = true;

			ElementList vals = new ElementList();
			for (int i = 0; success && (i < aP.array.length()); i++)
			{
				JsonObjectWrapper valO = aP.getObjectAt(i);

				ValueHashTable vh = null;
				if ((valO != null) && ((vh = ComparableObject.asType(valO.getValueNode(), ValueHashTable.class)) != null)) { vals.add(vh); }
				else { success = false; }
			}

			if (success)
			{
				// A zero id is turned away here, before the constructor is reached, so bad input
				// gives null instead of an exception.
				long contextProductId = o.getLong("contextProductId");
				if (contextProductId == 0)
				{
					success = false;
				}
				else
				{
					JsonObjectWrapper olL = o.getObject("sourceLocation");
					ReadingLocation sourceLocation = null;

					// The assignment in this condition runs only when olL is present, so fromJson
					// is never handed a null object.
					if (olL == null || (sourceLocation = ReadingLocation.fromJson(olL)) == null)
					{
						success = false;
					}
					else
					{
						return new ParsingFragment(contextProductId,vals,sourceLocation);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds the small productId/content object used as a "download" entry in definitions, with
	 * the id stored as a string.
	 */
	public static JsonObjectWrapper buildContentJson(long prodId, String content)
	{
		JsonObjectWrapper ret = new JsonObjectWrapper();
		ret.putLongAsString(prodId, "productId");
		ret.putString("content", content);

		return ret;
	}

	/**
	 * Finds a dictionary from the source product's book. It tries the book's primary product id
	 * first, then its default product id, then one fixed product id. It returns null right away
	 * when the source product or its content cannot be loaded.
	 */
	public LibraryProduct findDictionaryProduct()
	{
		LibraryProduct doc = otLibrary.getInstance().getDocument(this.sourceLocation.productId);
		Book book = (doc == null) ? null : doc.getContent();
		if (book == null) { return null; }
		LibraryProduct ret = otLibrary.getInstance().getDocument(book.getPrimaryProductId());
		if (ret == null) { ret = otLibrary.getInstance().getDocument(book.getDefaultProductId()); }
		
		//If we still didn't find a dictionary, fall back to the default
		if (ret == null) { ret = otLibrary.getInstance().getDocument(21247); }
		return ret;
	}

	public void renderToView(otWebTextView v)
	{
		// The view is cleared, made static and given the context product as its document before
		// anything is built. When there are no parsings or the source product is not found, the
		// empty script is still run.
		v.ClearPageContent();
		v.SetStaticContent(true);
		v.SetDocument(otLibrary.getInstance().getDocument(this.contextProductId));

		LibraryProduct prod = null;
		OtString script = new OtString("");
		LexemeDao lDB = null;
		ReadingLocation sourceLoc = this.sourceLocation;
		ObjectList parsings = this.parsings;

		prod = otLibrary.getInstance().getDocument(sourceLoc.productId);
		if ((parsings != null) && (prod != null))
		{
			Book book = null;
			ElementList dictProducts = new ElementList();

			book = prod.getContent();
			// The lexeme database comes from the book's revision reference. Without a book it
			// stays null, and then every lexicon, gloss and parse-description lookup below is
			// skipped.
			lDB = (book == null) ? null : (LexemeDao)book.revisionRef.get();

			JsonObjectWrapper sW;
			JsonArrayList aSW = new JsonArrayList();
			// Each parsing gets one JSON object with showSearch set, added to aSW in parsing
			// order.
			for (int i = 0; i < parsings.items.size(); i++)
			{
				sW = new JsonObjectWrapper();
				sW.putBoolean("showSearch",true);
				aSW.addObject(sW);

				// The cast holds for lists built by collectParsings or parseFromJson, which only
				// add ValueHashTable items.
				ValueHashTable pI = (ValueHashTable)parsings.getItem(i);
				ElementList strongs = new ElementList();

				// strongs and gk may each be a single string or a list of strings. Both shapes
				// become a list of OtString values, and a missing key leaves the list empty.
				OTStringLike s = ComparableObject.asType(pI.getByName("strongs"), OTStringLike.class);
				if (s != null) { strongs.add(s.ToOTString()); }
				else
				{
					ObjectList strongsL = ComparableObject.asType(pI.getByName("strongs"), ObjectList.class);
					if (strongsL != null)
					{
						for (int j = 0; j < strongsL.items.size(); j++)
						{
							strongs.add(ComparableObject.asType(strongsL.getItem(j), OTStringLike.class).ToOTString());
						}
					}
				}

				ElementList gks = new ElementList();
				s = ComparableObject.asType(pI.getByName("gk"), OTStringLike.class);
				if (s != null) { gks.add(s.ToOTString()); }
				else
				{
					ObjectList gksL = ComparableObject.asType(pI.getByName("gk"), ObjectList.class);
					if (gksL != null)
					{
						for (int j = 0; j < gksL.items.size(); j++)
						{
							gks.add(ComparableObject.asType(gksL.getItem(j), OTStringLike.class).ToOTString());
						}
					}
				}

				ObjectList hebrewLemmaIds = null;
				ObjectList hebrewLemmas = null;
				ObjectList hebrewParses = null;

				// lemma-id, lemma and parse are handled the same way. A list is used as it is, a
				// lone string is wrapped in a one-item list, and anything else leaves the variable
				// null, which skips the matching section below.
				ComparableObject lIds = pI.getByName("lemma-id");
				if ((hebrewLemmaIds = ComparableObject.asType(lIds,ObjectList.class)) == null &&
					(lIds instanceof OTStringLike)) { hebrewLemmaIds = new ElementList(); ((ElementList) hebrewLemmaIds).add(lIds); }

				ComparableObject ls = pI.getByName("lemma");
				if ((hebrewLemmas = ComparableObject.asType(ls,ObjectList.class)) == null && (ls instanceof OTStringLike))
				{
					hebrewLemmas = new ElementList(); ((ElementList) hebrewLemmas).add(ls);
				}

				ComparableObject ps = pI.getByName("parse");
				if ((hebrewParses = ComparableObject.asType(ps,ObjectList.class)) == null && (ps instanceof OTStringLike))
				{
					hebrewParses = new ElementList(); ((ElementList) hebrewParses).add(ps);
				}

				//Product the parsing belongs to
				sW.putLongAsString(prod.GetObjectId(), "productId");

				if (hebrewLemmas != null)
				{
					JsonArrayList lemmaDefs = new JsonArrayList();
					JsonObjectWrapper defObj = new JsonObjectWrapper();

					for (int j = 0; j < hebrewLemmas.items.size(); j++)
					{
						String anchor = null;
						String title = null;

						// lm keeps the converted key for display and lookup. lmD has
						// replaceFinalLetters applied and is sent as searchForm.
						OtString lemmaKey = KeyConverter.convert(ComparableObject.asType(hebrewLemmas.getItem(j),OTStringLike.class),null);
						MutableText lm = new MutableText(lemmaKey);
						MutableText lmD = new MutableText(lemmaKey);
						lmD.replaceFinalLetters();

						JsonObjectWrapper lemmaJson = new JsonObjectWrapper();
						lemmaJson.putString("lemma", lm.buffer.toString());
						lemmaJson.putString("searchForm", lmD.buffer.toString());
						lemmaDefs.addObject(lemmaJson);

						//Check for the lexicon term if we have a lexiconDatabaseHelper
						if (lDB != null)
						{
							// Only the first parse code is checked. If it starts with '@' or '%'
							// and the lemma does not already end with either, that marker is
							// appended to lm. This happens after the lemma entry has been written,
							// so only the lexicon lookup and the lexeme field see the marked form.
							if (hebrewParses != null && hebrewParses.items.size() > 0)
							{
								OTStringLike parseStr = ComparableObject.asType(hebrewParses.getItem(0),OTStringLike.class);
								if (parseStr != null && parseStr.Length() > 0)
								{
									if (!lm.endsWithIgnoreCase("@", false) && !lm.endsWithIgnoreCase("%", false))
									{
										char ochar = parseStr.charAtIndex(0);

										if (ochar == '@' || ochar == '%') //Carry the parse string's leading marker over to the lemma
										{
											lm.appendChar(ochar);
										}
									}
								}
							}

							DatabaseRecord lex = null;

							// The dictionary is resolved again for every lemma and added to
							// dictProducts each time. Repeats are dropped by product id when the
							// styles are gathered.
							LibraryProduct dictionary = findDictionaryProduct();
							if (dictionary != null)
							{
								dictProducts.add(dictionary);
								// Lemma ids are used only when there are at least as many as
								// lemmas, pairing id j with lemma j. Otherwise the lexicon row is
								// found by the lemma text, which may carry a marker.
								if ((hebrewLemmaIds != null) && hebrewLemmaIds.items.size() >= hebrewLemmas.items.size())
								{
									lex = lDB.findByRowId(ComparableObject.asType(hebrewLemmaIds.getItem(j),OTStringLike.class).getText());
								}
								else { lex = lDB.findByLemma(lm.buffer.toString()); }

								if (lex != null)
								{
									//Verse as "book.chapter.verse", when the source location has one
									String verseRef = null;
									otVerseLocation verseLoc;
									// verseRef stays null without a verse location or when its
									// book is not positive. Book 40, chapter 5, verse 3 gives
									// "40.5.3".
									if (sourceLoc != null && (verseLoc = sourceLoc.getVerseLocation()) != null && verseLoc.book > 0)
									{
										verseRef = String.format("%1$d.%2$d.%3$d", Integer.valueOf(verseLoc.book), Integer.valueOf(verseLoc.chapter), Integer.valueOf(verseLoc.verse));
									}

									// The query first picks an anchor. That is the verse's
									// subsection in lexeme_verse_info for this lexeme when
									// verseRef is set, otherwise the location column of the
									// lexemes row. It then checks lexeme_verse_info again for that
									// anchor at the verse, and falls back to the anchor itself.
									String anchorQuery = String.format("        WITH %1$s(%2$s) AS (           /* Determine \"anchor\" - first non-null result of these queries */           SELECT CASE WHEN ? IS NULL THEN NULL ELSE %3$s END           FROM %4$s            WHERE %3$s IS NOT NULL AND %5$s=? AND %6$s=?         UNION ALL           SELECT %7$s FROM %8$s            WHERE %7$s IS NOT NULL AND rowid=?           LIMIT 1         )         /* Given an anchor (and a verse location) check again in lexeme_verse_info, falling back to the anchor */         SELECT CASE WHEN ? IS NULL OR %3$s IS NULL OR length(%3$s)==0 THEN NULL ELSE %3$s END AS %2$s           FROM %4$s,%1$s ON %5$s=%1$s.%2$s           WHERE %2$s IS NOT NULL AND %6$s=?         UNION ALL SELECT %2$s FROM %1$s     ",
											"anchor", "x", "subsection", "lexeme_verse_info", "lexeme", "verse", "location", "lexemes");
									// The six arguments match the six placeholders in order:
									// verse, lexeme id, verse, lexeme id, verse, verse.
									Object[] args = new Object[] { verseRef, lex.GetObjectId(), verseRef, lex.GetObjectId(), verseRef, verseRef };
									anchor = (String)lex.mContext.Query(anchorQuery, new ObjectArray(Object.class, args), SqliteDataContext.ScalarText);
								}
								// With an anchor, the definition gets the dictionary title and the
								// text found at the "lex_" anchor; for example, anchor "H1"
								// becomes "lex_H1".
								if (anchor != null)
								{
									title = dictionary.GetTitle();
									title = ((title == null) || (title.length() <= 0)) ? dictionary.GetTitle() : title;
									if (title != null) { defObj.putString("title", title); }
									OtString lxA = OtString.format("lex_%1$s", anchor);

									if (book != null && dictionary.isAvailable())
									{
										MutableText lxTxt = new MutableText();
										// findAnchor either returns a location, whose 100-limited
										// preview is stored with its truncation flag and the
										// anchor, or it leaves fallback text in lxTxt.
										ReadingLocation lxLoc = book.findAnchor(lxA, lxTxt);
										if (lxLoc != null)
										{
											Excerpt excerpt = Excerpt.previewFromLocation(lxLoc.getPhysicalLocation(), 100);

											String excerptText = excerpt.getOutput();
											defObj.putString("content", excerptText);
											defObj.putBoolean("atWordLimit", excerpt.truncated);
											defObj.putString("lexiconAnchor", lxA.value);
											defObj.putString("lexeme", lm.buffer.toString());
										}
										else { defObj.putString("content", lxTxt.buffer.toString()); }
									}
									else
									{
										// When the book is missing or the dictionary is not
										// available, an error message and a download link for the
										// dictionary are stored instead.
										String errorString = String.format("Could not find the linked lexicon, \"%1$s\".", title);
										defObj.putString("content", errorString);

										String downloadStr = StringResources.localizer.getStringResource("download");
										defObj.putValue("download", ParsingFragment.buildContentJson(dictionary.GetObjectId(), downloadStr));
									}
								}
							}
							else
							{
								// No dictionary was found. book is non-null here because lDB came
								// from it. The download link points to the primary product, or to
								// the default product when the primary id is zero, and nothing is
								// written unless that id is positive.
								long primaryProductId = book.getPrimaryProductId();
								long prodIdToDownload = (primaryProductId == 0) ? book.getDefaultProductId() : primaryProductId;
								if (prodIdToDownload > 0)
								{
									defObj.putString("content", "Could not find the dictionary.");

									String downloadStr = StringResources.localizer.getStringResource("download");
									defObj.putValue("download", ParsingFragment.buildContentJson(prodIdToDownload, downloadStr));
								}
							}

							//If we don't have a gloss in the json object, look it up in the lexicon
							if (sW.getObject("gloss") == null)
							{
								String glossStr = null;
								if (hebrewLemmaIds != null && hebrewLemmaIds.items.size() >= hebrewLemmas.items.size())
								{
									lex = lDB.findByRowId(ComparableObject.asType(hebrewLemmaIds.getItem(j),OTStringLike.class).getText());
								}
								else { lex = lDB.findByLemma(lm.buffer.toString()); }

								if (lex != null) { glossStr = lex.GetString("gloss"); }
								if ((glossStr != null) && (glossStr != "NULL") && !StringUtils.equalsIgnoreCase(glossStr, "NULL"))
								{
									Excerpt excerpt = Excerpt.previewFromHtml(glossStr);
									String text = excerpt.getOutput();
									sW.putString("gloss", text);
								}
							}
						}
					}

					// lemmas and definition are added only when non-empty. All lemmas of one
					// parsing write into the same defObj.
					if (lemmaDefs.array.length() > 0) { sW.putArray("lemmas", lemmaDefs); }
					if (defObj.keys().items.size() > 0)
					{
						JsonArrayList defObjArray = new JsonArrayList();
						defObjArray.addObject(defObj);
						sW.putArray("definition", defObjArray);
					}
				}

				// Each string parse code becomes an entry with its code. When the lexeme database
				// has a row in the parsings table with that code, the entry also gets the row's
				// description, passed through previewFromHtml. Items that are not strings are
				// skipped.
				if (hebrewParses != null)
				{
					JsonArrayList parseList = new JsonArrayList();

					DatabaseRecord parsing = null;
					String parseRead = null;

					for (int j = 0; j < hebrewParses.items.size(); j++)
					{
						parsing = null;
						parseRead = null;

						OTStringLike parseStr = ComparableObject.asType(hebrewParses.getItem(j),OTStringLike.class);
						if (parseStr != null)
						{
							if (lDB != null)
							{
								//Find the parsing record
								Object[] args = new Object[] { parseStr.getText() };
								String where = String.format("%1$s = ?", "code");
								parsing = (ParsingRecord)((SqliteDataContext)lDB.database).GetEntity("parsings", where, new ObjectArray(Object.class, args), new ObjectFactory2(26));

								parseRead = (parsing == null) ? null : parsing.GetString("description");
							}

							JsonObjectWrapper parseO = new JsonObjectWrapper();
							if (parseRead != null)
							{
								Excerpt excerpt = Excerpt.previewFromHtml(parseRead);
								String text = excerpt.getOutput();
								parseO.putString("description", text);
							}
							parseO.putString("code", parseStr.getText());

							parseList.addObject(parseO);
						}
					}

					if (parseList.array.length() > 0) { sW.putArray("parsing", parseList); }
				}

				//Output the strong and gk values
				if (gks.items.size() > 0)
				{
					// gk values are written as a plain string array, while strongs uses the list's
					// own JSON conversion.
					JsonArrayList javaScriptArray = new JsonArrayList();

					for (int j = 0; j < gks.items.size(); j++) { javaScriptArray.addString(((OtString)gks.getItem(j)).value); }
					sW.putArray("gk", javaScriptArray);
				}

				if (strongs.items.size() > 0)
				{
					JsonValueNode strongsJs = strongs.ToJsonValue();
					sW.putArray("strongs", ComparableObject.asType(strongsJs, JsonArrayList.class));
				}

				//If we don't have any Hebrew definitions, try using Strong's numbers and GK words to get a definition
				if (((strongs.items.size() > 0) || (gks.items.size() > 0)) && sW.getArray("definition") == null)
				{
					JsonArrayList hebrewDefObj = new JsonArrayList();

					JSONArray hebrewDef = hebrewDefObj.array;
					final String dictString = "Dictionary Definition";

					LibraryProduct hdProd = findDictionaryProduct();

					// GK words come first, then Strong's numbers. The loop condition tries every
					// GK word, but tries Strong's numbers only until one definition exists. With
					// gks [a, b] and strongs [c, d] where only c resolves, the loop tries a, b and
					// c, then stops before d.
					ElementList words = new ElementList();
					words.addAllList(gks);
					words.addAllList(strongs);

					WordLookupQuery lookup = null;
					if (hdProd != null && hdProd.getContent() != null)
					{
						dictProducts.add(hdProd);
						if ((lookup = hdProd.getContent().getBookStructure()) != null)
						{
							ReadingLocation newLoc = null;
							DictionaryWord hdW = null;
							String word;

							for (int j = 0; (j < words.items.size()) && ((j < gks.items.size()) || (hebrewDef.length() <= 0)); j++)
							{
								word = ((OtString)words.getItem(j)).value;
								hdW = lookup.findByWord(word);
								newLoc = (hdW != null) ? ComparableObject.asType(hdW.GetLocation(), ReadingLocation.class) : null;

								if (newLoc != null)
								{
									JsonObjectWrapper hdJson = new JsonObjectWrapper();
									hdJson.putString("title", dictString);

									Excerpt excerpt = Excerpt.previewFromLocation(newLoc.getPhysicalLocation(),100);

									String excerptString = excerpt.getOutput();
									if (excerptString != null) { hdJson.putString("content", excerptString); }
									hdJson.putString("lexiconAnchor", word);
									hdJson.putBoolean("atWordLimit", excerpt.truncated);
									hdJson.putString("lexeme", word);

									hebrewDefObj.addObject(hdJson);
								}
							}

							// If neither GK nor Strong's gave a definition, each lemma is tried as
							// a dictionary word. A failed lookup is retried with the case changed,
							// and lm then points at the changed text, so the anchor and lexeme
							// fields show the form that was searched.
							if ((hebrewDef.length() == 0) && (hebrewLemmas != null))
							{
								for (int j = 0; j < hebrewLemmas.items.size(); j++)
								{
									OTStringLike lm = ComparableObject.asType(hebrewLemmas.getItem(j),OTStringLike.class);
									if (lm != null)
									{
										hdW = lookup.findByWord(lm.getText());
										newLoc = (hdW != null) ? ComparableObject.asType(hdW.GetLocation(), ReadingLocation.class) : null;
										if (newLoc == null) //Try again with the word's case changed
										{
											MutableText changed = lm.asStringBuilder();
											lm = changed;
											changed.changeCase(true);

											hdW = lookup.findByWord(changed.buffer.toString());
											newLoc = (hdW != null) ? ComparableObject.asType(hdW.GetLocation(), ReadingLocation.class) : null;
										}

										if (newLoc != null)
										{
											JsonObjectWrapper hdJson = new JsonObjectWrapper();
											hdJson.putString("title", dictString);

											Excerpt excerpt = Excerpt.previewFromLocation(newLoc.getPhysicalLocation(),100);
											String excerptString = excerpt.getOutput();
											hdJson.putString("content", excerptString);
											hdJson.putBoolean("atWordLimit", excerpt.truncated);
											hdJson.putString("lexiconAnchor", lm.getText());
											hdJson.putString("lexeme", lm.getText());

											hebrewDefObj.addObject(hdJson);
										}
									}
								}
							}
						}
						else
						{
							// A dictionary whose content has no word lookup structure gets an
							// error entry with a download link for that product.
							JsonObjectWrapper hdJson = new JsonObjectWrapper();
							hdJson.putString("content", "The linked dictionary is invalid");
							JsonObjectWrapper downloadJson = ParsingFragment.buildContentJson(hdProd.GetObjectId(), "Please try downloading it again.");
							hdJson.putValue("download", downloadJson);
							hebrewDefObj.addObject(hdJson);
						}
					}
					else
					{
						// With no usable dictionary, the entry still carries a download key. It is
						// null unless the source book has a positive default product id.
						JsonObjectWrapper hdJson = new JsonObjectWrapper();
						hdJson.putString("content", "Could not find the dictionary.");

						JsonObjectWrapper downloadJson = null;
						if ((book != null) && (book.getDefaultProductId() > 0))
						{
							String downloadStr = StringResources.localizer.getStringResource("download");
							downloadJson = ParsingFragment.buildContentJson(book.getDefaultProductId(), downloadStr);
						}
						hdJson.putValue("download", downloadJson);
						hebrewDefObj.addObject(hdJson);
					}

					// The definition array is written even when empty, for example when no word
					// resolved.
					sW.putArray("definition", hebrewDefObj);
				}
			}

			MutableText scriptBdr = new MutableText();

			//Set the lexicon css

			if (dictProducts.items.size() > 0)
			{
				// Each distinct dictionary product, compared by id as a LongValue, adds one CSS
				// block tagged style_pid_ plus its book's product id, and only when its content
				// loads.
				ElementList prodIds = new ElementList();
				LibraryProduct dictionary;
				for (int i = 0; i < dictProducts.items.size(); i++)
				{
					dictionary = (LibraryProduct)dictProducts.getItem(i);
					long prodId = dictionary.GetObjectId();
					LongValue iuid = new LongValue(prodId);
					if (!prodIds.containsItem(iuid))
					{
						prodIds.add(iuid);
						Book dBook = dictionary.getContent();

						if (dBook != null)
						{
							String styleStr = dBook.getStyles();
							OtString styles = new OtString(styleStr);
							OtString pStyleTag = OtString.format("style_pid_%1$d", dBook.GetProductId());
							scriptBdr.appendOTString(WebScriptCalls.buildCssReady(styles, pStyleTag, true));
						}
					}
				}
			}

			// The parsings call goes after all CSS calls in the script, with every per-parsing
			// object passed as one JSON array.
			String s = String.format("BiblePlus.Fragments.parsings(%1$s);",aSW.array.toString());
			scriptBdr.appendString(s);

			script = new OtString(scriptBdr);
		}

		v.RunJavascriptOnPage(script);
	}

	/**
	 * Writes the three fields under the keys parseFromJson reads. A null parsings list is written
	 * as a null parsingData value, and the product id is stored as a string.
	 */
	public JsonObjectWrapper toJsonObject()
	{
		JsonObjectWrapper ret = new JsonObjectWrapper();

		ret.putValue("parsingData", (parsings == null) ? null : parsings.ToJsonValue());
		ret.putValue("sourceLocation", sourceLocation.ToJsonValue());
		ret.putLongAsString(contextProductId, "contextProductId");
		return ret;
	}
}
