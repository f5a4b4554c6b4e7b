package core.otEPubBuilder.builder.domTransforms;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.DisposableHandle2;
import unnamed.ElementList;
import unnamed.FormatUtils;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.SettingsMap;
import unnamed.PooledSqliteDatabase;
import unnamed.SqliteRowReader;
import unnamed.StringUtil;
import unnamed.ValueHashTable;
import unnamed.WordSegmentListener;
import unnamed.WordTagger;

/**
 * <p>Assigns block IDs to a DOM from its block elements.</p>
 */
@SuppressWarnings({"ReuseOfLocalVariable", "InstanceVariableMayNotBeInitialized", "OverlyComplexClass", "StringEquality"})
public class otDomAssignBlockIds extends ComparableObject implements WordSegmentListener {
  @SuppressWarnings({"NonStaticInitializer", "AssignmentToSuperclassField", "AssignmentToCollectionOrArrayFieldFromParameter"})
  public otDomAssignBlockIds(PooledSqliteDatabase pDb) {

    mDb = pDb;

    mWordCollectorForHashing = new ElementList();
    mTextContentInBlockCollector = new MutableText();
    mWordTagger = new WordTagger();
    mWordTagger.listener = this;

    mWordTagger.restart();
  }

  /**
   * <p>Creates a new block ID builder with specified database connection.</p>
   *
   * @param pDb Database connection to use
   * @return New instance of DOM transform for assigning block ID
   */
  public static otDomAssignBlockIds CreateBuilder(PooledSqliteDatabase pDb) {

    // Change notifications are turned off and the schema is built in one transaction, so the table
    // and its four indexes are created together.
    pDb.notificationsEnabled = false;
    pDb.beginTransaction();

    // The table starts with no rows, so the word-count sum used for num_words_before_block starts
    // at zero for the first block stored.
    String tSql = "CREATE TABLE block_index(id INTEGER PRIMARY KEY, key VARCHAR, dom VARCHAR, column_break INTEGER," +
                  "                                                                                                                           file_io_location INTEGER, num_words_in_block INTEGER, num_words_before_block INTEGER, spine_id VARCHAR, num_search_words_in_block INTEGER)";
    pDb.executeScript(tSql);

	  tSql = "CREATE INDEX location_index ON block_index (file_io_location)";
	  pDb.executeScript(tSql);

    tSql = "CREATE INDEX key_index ON block_index (key)";
    pDb.executeScript(tSql);

    tSql = "CREATE INDEX spine_index ON block_index (spine_id)";
    pDb.executeScript(tSql);

	  // This composite index serves lookups by spine and running word offset together.
	  tSql = "CREATE INDEX spine_words_before_index ON block_index (spine_id, num_words_before_block)";
	  pDb.executeScript(tSql);

    pDb.endTransaction();

    // The builder shares the caller's database and closes it only through CloseDatabase.
    return new otDomAssignBlockIds(pDb);
  }

  // Depth-first search that stops at the first descendant block element. An element with no
  // children returns false.
  public static boolean _containsBlockTag(otXmlElement pElem) {

    IndexedSequence tChildren = pElem.GetChildren();
    int tCount = tChildren.Length();
    boolean tFound = false;

    for (int i = 0; !tFound && i < tCount; i++) {
      otXmlElement tChild = asType(tChildren.get(i), otXmlElement.class);
      if (tChild != null) {
        tFound = otPubBuilder.IsBlockElement(tChild) || _containsBlockTag(tChild);
      }
    }

    return tFound;
  }

  // This can be called more than once: the second call sees a null handle and does nothing. Later
  // calls that need the database will then find no handle.
  public void CloseDatabase() {
    if (mDb != null) {
      mDb.Close();
      mDb = null;
    }
  }

  @Override
  public void DidEndWordAtOffsetInString(WordTagger pTagger, OtString pStr, int pPos, OtString nWord, ElementList pAllWords) {
    // Every finished word adds one entry here. The entry count becomes a block's data-ot-wordcount
    // and also drives the threshold of 50 that allows a new block to start.
    mWordCollectorForHashing.add(pStr);
  }

  @Override
  public void DidFindPunctuationAtOffsetInString(WordTagger pTagger, OtString pStr, int pPos, OtString nWord, ValueHashTable pWordInfo) {
    /*do nothing*/
  }

  @Override
  public boolean DidFindTextInWordAtOffsetInString(WordTagger pTagger, OtString pStr, int pPos, OtString nWord, ValueHashTable pWordInfo) {
    return true;
  }

  @SuppressWarnings("NoopMethodInAbstractClass")
  @Override
  public void DidFindWhitespaceAtOffsetInString(WordTagger pTagger, OtString pStr, int pPos, OtString nWord, ValueHashTable pWordInfo) {

  }

  @SuppressWarnings("NoopMethodInAbstractClass")
  @Override
  public void DidStartWordAtOffsetInString(WordTagger pTagger, int pPos, OtString pStr, ValueHashTable pWordInfo) {

  }

  public PooledSqliteDatabase GetDatabase() {
    return mDb;
  }

  public long GetFirstBlockId() {
    return mFirstBlockIdInFile;
  }

  // This must run after Transform. It matches elements to rows by the numeric data-block_id that
  // _assignBlockIds wrote, and fills in the DOM path and packed physical location. It only
  // recurses through element nodes.
  public void SaveBlocksLocations(otPubDomNode pNode) {
    otXmlNode tXmlNode = pNode.GetNode();

    if (tXmlNode instanceof otXmlElement) {
      otXmlElement tElement = asType(tXmlNode, otXmlElement.class);

      // Elements without a block id are not stored, but their children are still visited.
      if (tElement.GetAttr("data-block_id") != null) {
        String tElemIdStr = tElement.GetAttr("data-block_id");
        long tElemId = FormatUtils.parseLeadingLong(new OtString(tElemIdStr).value);

        otEPubLocation tLoc = pNode.GetLocation().getPhysicalLocation();

        SettingsMap tUpdateValues = new SettingsMap();
        tUpdateValues.putText("dom", tElement.GetDOMPathToThisElement(true, true));
        tUpdateValues.putId(tLoc.getPackedKey(), "file_io_location");

        ItemList tConds = new ItemList();
        tConds.addId(tElemId);

        mDb.update("block_index", tUpdateValues, "WHERE id = ?", tConds);
      }

      ObjectList tChildren = pNode.GetChildren();
      // A node with no child list is treated as having no children.
      int tCount = tChildren != null ? tChildren.items.size() : 0;
      for (int i = 0; i < tCount; i++) {
        otPubDomNode tChild = (otPubDomNode) tChildren.getItem(i);
        SaveBlocksLocations(tChild);
      }
    }
  }

  @Override
  public String TextForDecryptWordId(WordTagger pTagger, int pPos, OtString pStr, ValueHashTable pWordLoc) {
    return null;
  }

  /**
   * <p>Transforms a DOM to assign block IDs.</p>
   *
   * @param pDoc DOM to transform
   */
  @SuppressWarnings({"LawOfDemeter", "MagicNumber", "QuestionableName"})
  public void Transform(otDomTree pDoc, String pSpineId) {
    otXmlElement tBody = pDoc.GetBodyElement();
    if (tBody == null) {
      return;
    }
    // State is reset for each file, so the first block of every file is forced to start a new
    // block whatever its word count.
    mCurrentBlockTag = null;
    mForceBlockIdForNextBlockTag = true;
    mFirstBlockIdInFile = -1;

    _identifyBlocks(tBody, null, pDoc.GetRootElement(), pSpineId);

    // Flush the tagger so the last words reach the collector before the final open block is
    // stamped; without this the last block would get no data.
    mWordTagger.finish();
    if (mCurrentBlockTag != null) {
      _setBlockData(mCurrentBlockTag, pSpineId);
      mCurrentBlockTag = null;
    }

    // Rows are inserted only after all blocks are marked, so ids follow document order.
    _assignBlockIds(tBody);
  }

  // Inserts one row per marked element, top-down. It does not descend into a block, so nested
  // elements inside a block never get separate rows.
  public void _assignBlockIds(otXmlElement pParent) {
    if (pParent.GetAttr("data-block_id") != null) {
      /* Block Level Tags */
      String tHash = pParent.GetAttr("data-ot-wordhash");
      if (tHash == null) {
        // Every element holding data-block_id must have come from _setBlockData, which always
        // writes a hash, so a missing hash stops the whole transform.
        throw new otException("ERROR: Encountered a block without a hash!");
      }

      SettingsMap tVals = new SettingsMap();
      tVals.putText("key", tHash);
      String tNumWords = pParent.GetAttr("data-ot-wordcount");

      long tNumWordsLong = FormatUtils.parseLeadingLong(new OtString(tNumWords).value);
      tVals.putId(tNumWordsLong, "num_words_in_block");

      // calculate number of words up to this block.
      long tNumWordsBefore = 0;
      // The running total covers every row already in the table, from all files, not just this
      // spine. For example, earlier blocks of 40 and 25 words give 65 for the next block. An empty
      // table gives NULL or no row, which is left as 0.
      DisposableHandle2 tCountQuery = mDb.rawQuery("SELECT sum(num_words_in_block) FROM block_index", null);
      try {
        SqliteRowReader tReader = null;
        if (tCountQuery != null) {
          tReader = (SqliteRowReader) tCountQuery;
        }
        if (tReader != null && tReader.hasValidRow()) {
          tNumWordsBefore = tReader.readLong(0);
        }
      } finally {
        if (tCountQuery != null) {
          tCountQuery.Dispose();
        }
      }

      tVals.putId(tNumWordsBefore, "num_words_before_block");
      String tSpineId = pParent.GetAttr("data-ot-spine");
      tVals.putText("spine_id", tSpineId);

      long tElemId = mDb.Insert("block_index", tVals);
      // The placeholder "1" set while marking is replaced by the real row id.
      pParent.SetAttr("data-block_id", OtString.fromLong(tElemId).value);

      // remember the first block id written for this file
      if (mFirstBlockIdInFile < 0) {
        mFirstBlockIdInFile = tElemId;
      }

      // The temporary marker attributes are removed so only data-block_id stays in the output.
      pParent.RemoveAttr("data-ot-wordhash");
      pParent.RemoveAttr("data-ot-wordcount");
      pParent.RemoveAttr("data-ot-spine");

    } else {
      IndexedSequence tChildren = pParent.GetChildren();
      int tCount = tChildren.Length();
      for (int i = 0; i < tCount; i++) {
        otXmlElement tChild = asType(tChildren.get(i), otXmlElement.class);
        if (tChild != null) {
          _assignBlockIds(tChild);
        }
      }
    }
  }

  @SuppressWarnings("MethodWithMoreThanThreeNegations")
  public void _identifyBlocks(otXmlNode pParent, otXmlElement pCurrentElement, otXmlElement pDocumentElement, String pSpineId) {
    otXmlElement tElement = asType(pParent, otXmlElement.class);
    otXmlElement tNextBlock = pCurrentElement;
    boolean tFinishBlock = true;
    boolean tStartBlock = false;

    if (tElement != null) {
      // If we are in a block-level element we're going to treat it as a single block except if it has another block as a child
      // Else: if it does have a block as a child, we'll keep going until we find the first
      // block-level tag and treat it as a block
      // What we check for here is if we encounter any text nodes while in the first block-level tag,
      // if so, they will be collected into that block

      if (otPubBuilder.IsWordBreakElement(tElement)) {
        // a word break will always break a block,
        //   it's effectively like whitespace for block runs, but if it's a word BREAK
        //   then it will always involve the end of the last word in one run and the beginning of
        //   a new word in the next run
        mWordTagger.finish();
        // A word break element ends the current word, so text on either side is never joined into
        // one word.
        mWordTagger.restart();
      }

      // A block element outside any current block holds its text as one block, unless it has a
      // block child before its first non-blank text. Non-blank text met first stops the scan, so
      // later child blocks stay inside this one.
      if (mCurrentBlockTag == null && otPubBuilder.IsBlockElement(tElement)) {
        boolean tChildBlock = false;
        IndexedSequence tChildren = tElement.GetChildren();
        for (Object tChildObj : tChildren) {
          otXmlNode tChild = (otXmlNode) tChildObj;
          otXmlTextNode tText = asType(tChild, otXmlTextNode.class);
          otXmlElement tElem = asType(tChild, otXmlElement.class);
          if (tText != null) {
            OtString tStr = new OtString(tText.GetText());
            if (!StringUtil.isBlank(tStr)) {
              break;
            }
          }
          if (tElem != null && otPubBuilder.IsBlockElement(tElem)) {
            tChildBlock = true;
            break;
          }
        }
        if (!tChildBlock) {
          tNextBlock = tElement;
        }

        tFinishBlock = !tChildBlock;
      } else {
        if (tElement.GetAttr("data-verse") != null) {
          // A verse marker becomes the block target only when a start is forced or it is itself a
          // block. Otherwise it stays part of the running block.
          if (mForceBlockIdForNextBlockTag || otPubBuilder.IsBlockElement(tElement)) {
            if (mForceBlockIdForNextBlockTag) {
              tStartBlock = true;
              mForceBlockIdForNextBlockTag = false;
            }
            tNextBlock = tElement;
          } else {
            tFinishBlock = false;
          }
        } else if (otPubBuilder.IsBlockElement(tElement)) {
          // A block that contains other blocks is only used directly when a start is forced;
          // otherwise its inner blocks are used.
          if (mForceBlockIdForNextBlockTag || !_containsBlockTag(tElement)) {
            String tForceBlockTagVal = tElement.GetAttr("data-force-block");
            // data-force-block is matched without regard to case, so "TRUE" also forces a new
            // block.
            boolean tForceBlockTag = tElement.GetAttr("data-force-block") != null
                                     && (tForceBlockTagVal == "true" || StringUtils.equalsIgnoreCase(tElement.GetAttr("data-force-block"), "true"));

            if (mForceBlockIdForNextBlockTag || tForceBlockTag) {
              tStartBlock = true;
              mForceBlockIdForNextBlockTag = false;
            }

            tNextBlock = tElement;
          } else {
            // the block holds other blocks; those will become the blocks instead
            tNextBlock = null;
            tFinishBlock = false;
          }
        } else if (mForceBlockIdForNextBlockTag && tElement.GetChildren().Length() == 0) {
          if (mForceBlockIdForNextBlockTag) {
            mForceBlockIdForNextBlockTag = false;
          }
          tStartBlock = true;
        } else {
          tFinishBlock = false;
        }
      }
    } else if (pParent instanceof otXmlTextNode) {
      OtString tCurrentString = new OtString(pParent.GetText());
      // we need to keep the WordTagger instance up to date with everything we see,
      // so pass this through to the WordTagger.
      mWordTagger.tagText(tCurrentString, null);

      if (StringUtil.isBlank(tCurrentString)) {
        // if it's whitespace, keep accumulating into the next tag
        tFinishBlock = false;
      } else {
        // if the text isn't blank and we don't have any tags available, assign a new tag
        if (pCurrentElement == null && mCurrentBlockTag == null) {
          otXmlElement tParent = pParent.GetParent();
          // A span whose only child is this text is used as the block itself, so no wrapper is
          // added.
          if (tParent != null && (tParent.GetName() == "span" || StringUtils.equalsIgnoreCase(tParent.GetName(), "span")) && tParent.GetChildren().Length() == 1) {
            tNextBlock = tParent;
            mTextContentInBlockCollector.appendString(pParent.GetText());
          } else if (tParent != null) {
            tNextBlock = new otXmlElement("span", null);
            // Loose text with no enclosing block is wrapped in a new span so it can carry the
            // block attributes. The insert happens before the move so the text keeps its position.
            tParent.InsertBefore(tNextBlock, pParent);
            tNextBlock.AppendChild(pParent);

            if (mForceBlockIdForNextBlockTag) {
              mForceBlockIdForNextBlockTag = false;
              tStartBlock = true;
            }
            // the new wrapper span is walked below like an element
            tElement = tNextBlock;
          } else {
            // A text node with no parent cannot be wrapped, so it does not end a block.
            tFinishBlock = false;
          }
        } else {
          // else just append the text we found to the output collector for this block
          // if we are already inside of a block tag
          mTextContentInBlockCollector.appendOTString(tCurrentString);
          tFinishBlock = false;
        }
      }
    } else {
      tFinishBlock = false;
    }

    if (tFinishBlock) {
      // once we have assigned a new tracking element to process as a block, stop building out
      // the old block
      mWordTagger.finish();
      mWordTagger.restart();

      // if the current parent element is not the child of the current block tag
      // and if this is not the next block tag,
      // don't finish the block quite yet
      if ((mCurrentBlockTag == null || !mCurrentBlockTag.IsParentOf(pParent))
          && (tStartBlock || mForceBlockIdForNextBlockTag || mWordCollectorForHashing.items.size() >= 50)) {
        mForceBlockIdForNextBlockTag = false;
        
        // set an ID for the old block
        if (mCurrentBlockTag != null) {
          _setBlockData(mCurrentBlockTag, pSpineId);
        }

        // set the next tracking element as the current block tag
        mCurrentBlockTag = tElement != null ? tElement : tNextBlock;

        // reset the word tracking array/statistics
        mWordCollectorForHashing.Clear();
        mTextContentInBlockCollector.Clear();
      }
    }

    // When text was wrapped, tElement is the new span, so its single child (the text) is walked
    // next with the span as the current block.
    if (tElement != null) {

      IndexedSequence tChildren = tElement.GetChildren();
      int tCount = tChildren.Length();
      for (int i = 0; i < tCount; i++) {
        _identifyBlocks((otXmlNode) tChildren.get(i), tNextBlock, pDocumentElement, pSpineId);
      }
    }
  }

  // This always stamps mCurrentBlockTag. The "1" is only a marker that _assignBlockIds replaces
  // with the row id. The hash covers the collected text.
  public void _setBlockData(otXmlElement pElement, String pSpineId) {
    mCurrentBlockTag.SetAttr("data-block_id", "1");
    mCurrentBlockTag.SetAttr("data-ot-wordhash", mTextContentInBlockCollector.sha256().buffer.toString());
    mCurrentBlockTag.SetAttr("data-ot-wordcount", OtString.fromLong(mWordCollectorForHashing.items.size()).value);
    mCurrentBlockTag.SetAttr("data-ot-spine", pSpineId);
  }

  private otXmlElement mCurrentBlockTag;
  private long mFirstBlockIdInFile;
  private boolean mForceBlockIdForNextBlockTag;
  private PooledSqliteDatabase mDb;
  private ElementList mWordCollectorForHashing;
  private MutableText mTextContentInBlockCollector;
  private WordTagger mWordTagger;
}
