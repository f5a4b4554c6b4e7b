/*
 * Builds per-spine inverted search indexes from a parsed XHTML body and records how many search
 * words each block holds. AddWordsFromDom walks the DOM recursively, feeding text into a
 * WordTagger whose callbacks come back to this object; each finished word is passed to the
 * InvertedIndexSearchFileBuilder stored under the current spine id. Each word carries its
 * book/chapter/verse, the block id and word offset where the current verse (or left-justified run)
 * began, and any bracketed tags from a preceding data-parse attribute. Whenever a new
 * data-block_id element starts, and at the end of the walk, the finished block's word count is
 * written to block_index. WriteFiles is called after all spines are processed.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otVerseLocation;
import core.otEPubBuilder.builder.otEPubBuilderDelegate;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.FormatUtils;
import unnamed.IndexedSequence;
import unnamed.JsonParser;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.MutableText;
import unnamed.OTStringLike;
import unnamed.OtString;
import unnamed.ParsingFragment;
import unnamed.PooledSqliteDatabase;
import unnamed.TypedMap;
import unnamed.ValueHashTable;
import unnamed.WordSegmentListener;
import unnamed.WordTagger;

public class otPubSearchIndexBuilder extends ComparableObject
  implements WordSegmentListener
{
  private WordTagger          mWordTagger;
  private PooledSqliteDatabase     mBlocksDb;
  
  private TypedMap            mSearchIndexes;     // TypedMap of String to InvertedIndexSearchFileBuilder
  
  private boolean             mBreakUpAtLeftJustifiedPoints;
  private boolean             mShouldBuildEnhancedSearch;
  
  /**
   * Pending tag strings (strongs, lemma, parse) from the latest data-parse element; the next word
   * added consumes them and the list is cleared.
   */
  private ElementList    /* ComparableObject */       mCurrentExtraInfoForSearchIndex;
  
  private otEPubBuilderDelegate      mDelegate;
  
  private otXmlElement        mLastSeenBlockElement;
  /**
   * Words seen so far in the current block; the first word of a block is added at 0. It is -1
   * between the start of a spine and its first block element.
   */
  private long                mCurrentWordCount;
  /**
   * Block id and word offset where the current verse or run began; -1 means unset, and the next
   * word added fills both in.
   */
  private long                mBlockIDForCurrentVerse;
  private long                mWordCountForCurrentVerse;
  private otVerseLocation     mCurrentVerseForSearchIndex;
  
  private /* Boolean */  boolean              mCurrentBlockHasSearchWords;
  private String              mCurrentSpineId;
  
  // init
  public otPubSearchIndexBuilder(
      boolean inBreakUpAtLeftJustifiedPoints, boolean inShouldBuildEnhancedSearch,
      PooledSqliteDatabase inBlocksDb, TypedMap inIndexes, otEPubBuilderDelegate inDelegate)
  {
    this.mBlocksDb = inBlocksDb;
    this.mSearchIndexes = inIndexes;
    this.mWordTagger = null;
    
    this.mBreakUpAtLeftJustifiedPoints = inBreakUpAtLeftJustifiedPoints;
    this.mShouldBuildEnhancedSearch = inShouldBuildEnhancedSearch;
    this.mCurrentExtraInfoForSearchIndex = null;
    
    this.mDelegate = inDelegate;
    this.mLastSeenBlockElement = null;
    this.mCurrentWordCount = 0;
    this.mBlockIDForCurrentVerse = -1;
    this.mWordCountForCurrentVerse = -1;
    this.mCurrentVerseForSearchIndex = null;
    
    this.mCurrentBlockHasSearchWords = false;
    this.mCurrentSpineId = null;
  
  }
  
  /**
   * Requires that a data-block_id element has already been seen, since the block id is read from
   * the last such element.
   */
  public void AddStringToSearchIndex(String inStr)
  {
    if ((inStr != null) && (inStr.length() > 0)) {
      this.mCurrentBlockHasSearchWords = true;
      String tmpBlockIdAttr = this.mLastSeenBlockElement.GetAttr("data-block_id");
      long tmpBlockId = FormatUtils.parseLeadingLong(new OtString(tmpBlockIdAttr).value);
      
      AddWordAtLocationToSearchIndex(inStr, tmpBlockId, this.mCurrentWordCount);
    }
  }
  
  public void AddWordAtLocationToSearchIndex(String inStr, long inBlockId, long inWordCount) {
    int tmpBook = 0;
    int tmpChapter = 0;
    int tmpVerse = 0;
    if (this.mCurrentVerseForSearchIndex != null) {
      tmpBook = this.mCurrentVerseForSearchIndex.book;
      tmpChapter = this.mCurrentVerseForSearchIndex.chapter;
      tmpVerse = this.mCurrentVerseForSearchIndex.verse;
    }
    
    // Only the first word after a reset sets the anchor, so all later words share it. For example,
    // if a verse starts at word 3 of block 12, its words in block 13 are still indexed at 12/3.
    if ((this.mBlockIDForCurrentVerse < 0) || (this.mWordCountForCurrentVerse < 0)) {
      this.mBlockIDForCurrentVerse = inBlockId;
      this.mWordCountForCurrentVerse = inWordCount;
    }
    
    boolean tmpHasExtraInfo = false;
    MutableText tmpftd = new MutableText(inStr);
    tmpftd.trimPunctuation();
    
    // Each pending tag is appended in brackets, so "word" with tags a and b becomes "word[a][b]".
    if ((this.mCurrentExtraInfoForSearchIndex != null) && (this.mCurrentExtraInfoForSearchIndex.items.size() > 0)) {
      tmpHasExtraInfo = true;
      
      tmpftd = new MutableText(tmpftd);
      for (int i = 0; i < this.mCurrentExtraInfoForSearchIndex.items.size(); i++) {
        MutableText tmpPiece = (MutableText)this.mCurrentExtraInfoForSearchIndex.getItem(i);
        tmpftd.appendChar('[');
        tmpftd.appendText(tmpPiece);
        tmpftd.appendChar(']');
      }
      
      // Clearing here attaches the tags to this one word only.
      this.mCurrentExtraInfoForSearchIndex.Clear();
    }
    else if (this.mShouldBuildEnhancedSearch) {
      tmpHasExtraInfo = true;
      
      tmpftd = MutableText.format("%1$s[", new Object[] { tmpftd.buffer.toString() });
    }
    
    // The case change runs on the whole string, appended tags included.
    tmpftd.changeCase(false);
    
    // The builder must already be registered in the shared map under the spine id set by
    // AddWordsFromDom; a missing entry is an error rather than being created here.
    InvertedIndexSearchFileBuilder tmpBuilder = 
      ComparableObject.asType(this.mSearchIndexes.getValue(this.mCurrentSpineId), InvertedIndexSearchFileBuilder.class);
    if (tmpBuilder == null) {
      throw new otEPubBuilderException("InvertedIndexSearchFileBuilder for spine wasn't found in the dictionary. It should have been created by this point.");
    }
    
    tmpBuilder.setNextSearchWord(tmpftd, tmpHasExtraInfo, tmpBook, tmpChapter, tmpVerse, 
      (int)this.mBlockIDForCurrentVerse, (int)this.mWordCountForCurrentVerse, false);
    
    if (this.mDelegate != null)
      this.mDelegate.DidAddWordToSearchIndex(tmpftd);
  }
  
  /**
   * Resets all per-spine state before the walk, so state from the previous spine does not leak
   * into this one.
   */
  public void AddWordsFromDom(otDomTree inDom, String inSpineId)
  {
    this.mCurrentSpineId = inSpineId;
    
    this.mWordTagger = null;
    this.mWordTagger = new WordTagger();
    this.mWordTagger.listener = this;
    this.mWordTagger.reset();
    
    this.mCurrentVerseForSearchIndex = null;
    this.mCurrentWordCount = -1;
    this.mBlockIDForCurrentVerse = -1;
    this.mWordCountForCurrentVerse = -1;
    
    // After the walk, the tagger is flushed so a trailing word is counted before the last block's
    // total is saved. Doing these in the other order would store a count one word short.
    _addWords(inDom.GetBodyElement(), 0);
    if (this.mLastSeenBlockElement != null) {
      this.mWordTagger.flush();
      _saveBlockElement(this.mLastSeenBlockElement);
      this.mLastSeenBlockElement = null;
    }
    
    this.mCurrentSpineId = null;
  }
  
  @Override
  public void DidEndWordAtOffsetInString(WordTagger inWt, OtString inCurWord, int inWordOffset, OtString inStr, ElementList inTagStack)
  {
    // A word is counted when there is no tag stack or the word text is non-empty; the counter is
    // advanced after the add, so the stored offset is zero-based.
    if ((inTagStack == null) || (inTagStack.items.size() == 0) || (inCurWord.value.length() > 0)) {
      AddStringToSearchIndex(inCurWord.value);
      this.mCurrentWordCount += 1;
    }
  }
  
  @Override
  public void DidFindPunctuationAtOffsetInString(WordTagger inWt, OtString inPunctuation, int inPunctOffset, OtString inStr, ValueHashTable inTags)
  {}
  
  @Override
  public boolean DidFindTextInWordAtOffsetInString(WordTagger inWt, OtString inWord, int inWordOffset, OtString inStr, ValueHashTable inTags)
  {
    // Returns true only for text added without a tag table, which in _addWords means text outside
    // footnote, verse-number and chapter-number elements.
    return inTags == null;
  }
  
  @Override
  public void DidFindWhitespaceAtOffsetInString(WordTagger inWt, OtString inWhitespace, int inWhitespaceOffset, OtString inStr, ValueHashTable inTags)
  {}
  
  @Override
  public void DidStartWordAtOffsetInString(WordTagger inWt, int inWordOffset, OtString inStr, ValueHashTable inTags)
  {}
  
  @Override
  public String TextForDecryptWordId(WordTagger inWt, int inCnt, OtString inWord, ValueHashTable inTags)
  {
    return null;
  }
  
  /**
   * Returns the spine ids whose index was too small to keep.
   */
  public IndexedSequence WriteFiles() {
    ObjectList2 tmpEmptyDocIds = new ObjectList2(String.class);
    if (this.mSearchIndexes.map.size() != 0) {
      for (Object key : mSearchIndexes.keys()) {
        
        InvertedIndexSearchFileBuilder tmpFileBuilder = 
                (InvertedIndexSearchFileBuilder)this.mSearchIndexes.getValue((String)key);
            
        // Only indexes with more than five words are written. An index with exactly 5 words has
        // its output file deleted and its key returned.
        if (tmpFileBuilder.getNumWords() > 5) {
          tmpFileBuilder.writeSearchFile(false, null);
        } else {
          tmpEmptyDocIds.addItem((String)key);
          tmpFileBuilder.getOutputFile().getFile().delete();
        }
      }
    }
    
    return tmpEmptyDocIds;
  }
  
  /**
   * inIgnoreDepth counts enclosing footnote, verse-number or chapter-number elements; it is passed
   * by value, so the increment reaches only descendants.
   */
  public void _addWords(otXmlNode inNode, int inIgnoreDepth)
  {
    if ((inNode instanceof otXmlTextNode)) {
      OtString tmpStr = new OtString(inNode.GetText());
      ValueHashTable tmpTags = null;
      // Text inside ignored elements is tagged with an empty table, which marks it for the
      // listener callbacks.
      if (inIgnoreDepth != 0) {
        tmpTags = new ValueHashTable();
      }
      
      this.mWordTagger.addText(tmpStr, tmpTags);
      
    } else if ((inNode instanceof otXmlElement)) {
      otXmlElement tmpEl = ComparableObject.asType(inNode, otXmlElement.class);
      // A word-break element ends any word in progress, so text on either side is not joined into
      // one word.
      if (otPubBuilder.IsWordBreakElement(tmpEl)) {
        this.mWordTagger.flush();
        this.mWordTagger.reset();
      }
      
      // In break-up mode the anchor is cleared at each left-justified point, and also at any
      // element while it is unset. The next word then starts a new anchor.
      if (this.mBreakUpAtLeftJustifiedPoints) {
        if ((this.mBlockIDForCurrentVerse < 0) || (otPubBuilder.IsLeftJustifiedPoint(tmpEl))) {
          this.mBlockIDForCurrentVerse = -1;
          this.mWordCountForCurrentVerse = -1;
        }
      }
      
      // A data-verse element switches the verse location and clears the anchor, so the verse's
      // first word becomes its anchor.
      if (tmpEl.GetAttr("data-verse") != null) {
        String tmpVerseIdentifier = tmpEl.GetAttr("data-verse");
        this.mCurrentVerseForSearchIndex = null;
        this.mCurrentVerseForSearchIndex = otVerseLocation.fromString(new OtString(tmpVerseIdentifier));
        this.mBlockIDForCurrentVerse = -1;
        this.mWordCountForCurrentVerse = -1;
      }
    
      // Tags are collected before the element's children are walked, so they attach to the first
      // word added after this point.
      if (tmpEl.GetAttr("data-parse") != null) {
        ObjectList tmpParsings = ParsingFragment.collectParsings(JsonParser.parse(tmpEl.GetAttr("data-parse")).getValueNode());
        
        for (int j = 0; j < tmpParsings.items.size(); j++) {
          ValueHashTable tmpParsing = (ValueHashTable)tmpParsings.getItem(j);
        
          OTStringLike tmpStrong = 
              ComparableObject.asType(tmpParsing.getByName("strongs"), OTStringLike.class);
              ComparableObject tmpLemma = 
              tmpParsing.getByName("lemma");
              ElementList tmpLemmaArr = ComparableObject.asType(tmpLemma, ElementList.class);
          
          // A lemma given as a single string is wrapped in a one-item list, so it is handled in
          // the same way as an array.
          if ((tmpLemmaArr == null) && ((tmpLemma instanceof OTStringLike))) {
            tmpLemmaArr = new ElementList();
            tmpLemmaArr.add(tmpLemma);
          }
          
          ComparableObject tmpParseObj = tmpParsing.getByName("parse");
          ElementList tmpParseArr = 
              ComparableObject.asType(tmpParseObj, ElementList.class);
          
          // The parse value gets the same single-string normalization.
          if ((tmpParseArr == null) && ((tmpParseObj instanceof OTStringLike))) {
            tmpParseArr = new ElementList();
            tmpParseArr.add(tmpParseObj);
          }
          
          if (this.mCurrentExtraInfoForSearchIndex == null) {
            this.mCurrentExtraInfoForSearchIndex = new ElementList();
          }
          
          if (tmpStrong != null) {
            this.mCurrentExtraInfoForSearchIndex.add(tmpStrong.asStringBuilder());
          }
          
          if (tmpLemmaArr != null) {
            for (int m = 0; m < tmpLemmaArr.items.size(); m++) {
              OTStringLike tmpLemmaWord = 
                  ComparableObject.asType(tmpLemmaArr.getItem(m), OTStringLike.class);
              this.mCurrentExtraInfoForSearchIndex.add(tmpLemmaWord.asStringBuilder());
            }
          }
          
          if (tmpParseArr != null) {
            for (int m = 0; m < tmpParseArr.items.size(); m++) {
              OTStringLike tmpParseStr = 
                  ComparableObject.asType(tmpParseArr.getItem(m), OTStringLike.class);
              this.mCurrentExtraInfoForSearchIndex.add(tmpParseStr.asStringBuilder());
            }
          }
        }
      }
      
      // A new block saves the previous block's count before the counter restarts at 0; reversing
      // these steps would store 0 for the earlier block.
      if (tmpEl.GetAttr("data-block_id") != null) {
        if (this.mLastSeenBlockElement != null)
          _saveBlockElement(this.mLastSeenBlockElement);
        this.mCurrentWordCount = 0;
        
        this.mLastSeenBlockElement = tmpEl;
      }
      
      // The increment is local, so ignoring stops when the walk leaves this element's subtree.
      if ((tmpEl.HasClass("footnote")) || (tmpEl.HasClass("vnum")) || (tmpEl.HasClass("chapter-num"))) {
        inIgnoreDepth++;
      }
      
      IndexedSequence tmpArr = tmpEl.GetChildren();
      // A null child list is treated as empty.
      int cnt = tmpArr != null ? tmpArr.Length() : 0;
      for (int i = 0; i < cnt; i++) {
        otXmlNode tmpChild = (otXmlNode)tmpArr.get(i);
        _addWords(tmpChild, inIgnoreDepth);
      }
    }
    

  }
  
  /**
   * Stores the current counter, not a per-block value, so it must run before the counter is reset.
   * For example, block id "17" finished with 42 words gives num_search_words_in_block=42 WHERE
   * id=17.
   */
  public void _saveBlockElement(otXmlElement inBlock)
  {
    String tmpBlockIdAttr = inBlock.GetAttr("data-block_id");
    long tmpBlockId = FormatUtils.parseLeadingLong(new OtString(tmpBlockIdAttr).value);
    
    this.mBlocksDb.executeStatement(OtString.format("        UPDATE block_index         SET num_search_words_in_block=%1$d         WHERE id=%2$d", new Object[] {
      Long.valueOf(this.mCurrentWordCount), 
      Long.valueOf(tmpBlockId) }).value, null);
  }
}
