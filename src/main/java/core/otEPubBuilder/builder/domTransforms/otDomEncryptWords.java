/*
 * Replaces the words in an XHTML body with encoded ids from a shared word dictionary, and can
 * write that dictionary out as a file. Transform runs two passes over the body. The first pass
 * counts every word in the text nodes and adds each distinct word to the WordDictionaryBuilder.
 * The second pass empties each text node and feeds its old text to a WordTagger, whose listener is
 * this object. Through the callbacks below, whitespace and punctuation are appended back
 * unchanged, and each word part is appended as its encoded id between "|#" and "#|" markers.
 * WriteDictionaryToFile serializes the filled builder afterwards.
 */
package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otEPubBuilder.docBuilder.WordAndOccurrences;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.AbstractFile;
import unnamed.BufferedEncryptingWriter;
import unnamed.ByteStore2;
import unnamed.ComparableObject;
import unnamed.StorageFolder;
import unnamed.ElementList;
import unnamed.FileDirectory;
import unnamed.FileEntry2;
import unnamed.IndexedSequence;
import unnamed.MediaDescriptor;
import unnamed.BasicMediaDescriptor;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.ShortBuffer;
import unnamed.StringUtil;
import unnamed.TypedMap;
import unnamed.ValueHashTable;
import unnamed.WordDictionaryBuilder;
import unnamed.WordSegmentListener;
import unnamed.WordTagger;
import unnamed.WritableStream;

public class otDomEncryptWords extends ComparableObject implements WordSegmentListener {
   private WordDictionaryBuilder mDictionaryBuilder;
   private WordTagger mWordTagger;
   /**
    * Letters of the word part not yet written out; DidStartWordAtOffsetInString replaces it with
    * an empty buffer, and DidEndWordAtOffsetInString clears it.
    */
   private MutableText mDRMCurrentText;
   /**
    * Set once any part of the current word has been written, so later parts use the continuation
    * markers instead of the opening ones.
    */
   private boolean mDRMStartedWord;
   /**
    * Text node the pending part came from; the encoded id is appended to this node, so a word that
    * spans several nodes leaves each part in its own node. While it is null, nothing is flushed.
    */
   private otXmlTextNode mDRMCurrentNodeForCurrentText;

   /**
    * Counts the words in a fresh table, then hands each distinct word to the dictionary builder
    * once. Words are handed over in the default sort order of the WordAndOccurrences values, so
    * this runs before any id lookup in _replaceWords.
    */
   public void _collectWords(otXmlNode item) {
      ValueHashTable dictionary = new ValueHashTable();
      this.mWordTagger.begin();
      this._collectWords(item, dictionary);
      this.mWordTagger.end();
      ElementList tempArray = ComparableObject.asType(dictionary.values(), ElementList.class);
      tempArray.sortByDefault();

      for (int i = 0; i < tempArray.items.size(); ++i) {
         WordAndOccurrences occurrences = ComparableObject.asType(tempArray.getItem(i), WordAndOccurrences.class);
         this.mDictionaryBuilder.addWord(occurrences.getWord().value);
      }

   }

   /**
    * Recursive worker: text nodes are split into words and counted, and elements are descended
    * child by child; any other node kind adds nothing.
    */
   public void _collectWords(otXmlNode node, ValueHashTable dictionary) {
      otXmlTextNode textNode = ComparableObject.asType(node, otXmlTextNode.class);
      OtString aString = null;
      if(textNode != null) {
         String text = textNode.GetText();
         OtString tempString = new OtString(text);
         aString = tempString;
      }

      // Empty or blank text contributes no words and is not descended into.
      if(aString != null && aString.value.length() > 0 && !StringUtil.isBlank(aString)) {
         ObjectList array = WordTagger.splitWords(aString, true);

         for(int i = 0; i < array.items.size(); ++i) {
            OtString word = (OtString)array.getItem(i);
            // Counts repeats, e.g. "in the beginning the" leaves "the" with 2 occurrences and the
            // other two words with 1 each.
            WordAndOccurrences word2 = ComparableObject.asType(dictionary.get(word), WordAndOccurrences.class);
            if(word2 == null) {
               word2 = new WordAndOccurrences();
               word2.setWord(word);
               word2.setNumOccurrences(1);
               dictionary.put(word, word2);
            } else {
               word2.setNumOccurrences(word2.getNumOccurrences() + 1);
            }
         }
      } else if(node instanceof otXmlElement) {
         otXmlElement element = ComparableObject.asType(node, otXmlElement.class);
         IndexedSequence children = element.GetChildren();
         int numItems = children.Length();

         for(int i = 0; i < numItems; ++i) {
            otXmlNode child = (otXmlNode)children.get(i);
            this._collectWords(child, dictionary);
         }
      }

   }

   /**
    * Sets up an empty dictionary builder with one dictionary, one empty jump table, next id 0 and
    * the overflow flag cleared; its messages go to buildError. The tagger reports back to this
    * object.
    */
   public otDomEncryptWords(BuildMessageLog buildError) {
      WordDictionaryBuilder tempDictionaryBuilder = new WordDictionaryBuilder();
      tempDictionaryBuilder.dictionaryCount = 20;
      tempDictionaryBuilder.maxDictionaries = 120;
      tempDictionaryBuilder.maxEntriesPerJump = 28830;
      tempDictionaryBuilder.wordToId = new TypedMap(Integer.class);
      tempDictionaryBuilder.idToWord = new TypedMap(String.class);
      tempDictionaryBuilder.dictionaries = new ElementList();
      tempDictionaryBuilder.newDictionary();
      ElementList jumpTables = new ElementList();
      jumpTables.add(new ElementList());
      tempDictionaryBuilder.jumpTables = jumpTables;
      tempDictionaryBuilder.messageLog = buildError;
      tempDictionaryBuilder.overflowed = false;
      tempDictionaryBuilder.header = new ShortBuffer();
      tempDictionaryBuilder.nextId = 0;
      this.mDictionaryBuilder = tempDictionaryBuilder;
      this.mWordTagger = new WordTagger();
      this.mWordTagger.listener = this;
      this.mWordTagger.begin();
      this.mDRMCurrentText = null;
      this.mDRMStartedWord = false;
      this.mDRMCurrentNodeForCurrentText = null;
   }

   @Override
   public void DidEndWordAtOffsetInString(WordTagger tagger, OtString token, int type, OtString whiteSpace, ElementList info) {
      // Append the dictionary id of the finished word, wrapped in "|#" ... "#|" markers
      if(this.mDRMCurrentText.buffer.length() > 0 && this.mDRMCurrentNodeForCurrentText != null) {
         String currentNodeText = this.mDRMCurrentNodeForCurrentText.GetText();
         MutableText tempText = new MutableText(currentNodeText);
         // The word text is turned into an id by addWord and encoded by encodeWordId before it is
         // appended.
         OtString encodedWord = StringUtil.encodeWordId(this.mDictionaryBuilder.addWord(this.mDRMCurrentText.buffer.toString()));
         if(this.mDRMStartedWord) {
            tempText.appendString("|#@@");
         } else {
            tempText.appendString("|#");
            this.mDRMStartedWord = true;
         }

         tempText.appendOTString(encodedWord);
         tempText.appendString("#|");
         this.mDRMCurrentNodeForCurrentText.SetText(tempText.buffer.toString());
      }

      this.mDRMCurrentNodeForCurrentText = null;
      this.mDRMCurrentText.Clear();
   }

   /**
    * Punctuation is appended verbatim to the text node that info names under "node".
    */
   @Override
   public void DidFindPunctuationAtOffsetInString(WordTagger tagger, OtString token, int type, OtString whiteSpace, ValueHashTable info) {
      otXmlTextNode node = ComparableObject.asType(info.getByName("node"), otXmlTextNode.class);
      String oldStringContent = node.GetText();
      MutableText tempText = new MutableText(oldStringContent);
      tempText.appendOTString(token);
      node.SetText(tempText.buffer.toString());
   }

   @Override
   public boolean DidFindTextInWordAtOffsetInString(WordTagger tagger, OtString token, int type, OtString whiteSpace, ValueHashTable info) {
      otXmlTextNode node = ComparableObject.asType(info.getByName("node"), otXmlTextNode.class);
      // Flush the pending part of the word before starting the next part
      if(this.mDRMCurrentText.buffer.length() > 0 && this.mDRMCurrentNodeForCurrentText != null) {
         String currentNodeText = this.mDRMCurrentNodeForCurrentText.GetText();
         MutableText tempText = new MutableText(currentNodeText);
         OtString encodedWord = StringUtil.encodeWordId(this.mDictionaryBuilder.addWord(this.mDRMCurrentText.buffer.toString()));
         if(this.mDRMStartedWord) {
            tempText.appendString("|#@@@");
         } else {
            tempText.appendString("|#@");
            this.mDRMStartedWord = true;
         }

         tempText.appendOTString(encodedWord);
         tempText.appendString("#|");
         this.mDRMCurrentNodeForCurrentText.SetText(tempText.buffer.toString());
      }

      // The new part only becomes pending here; it is written out by the next part or by the end
      // of the word.
      this.mDRMCurrentText.assignOT(token);
      if(this.mDRMCurrentNodeForCurrentText != node) {
         this.mDRMCurrentNodeForCurrentText = node;
      }

      return true;
   }

   /**
    * Whitespace is appended unchanged to the node named "node" in info, which rebuilds the spacing
    * that _replaceWords removed.
    */
   @Override
   public void DidFindWhitespaceAtOffsetInString(WordTagger tagger, OtString token, int type, OtString word, ValueHashTable info) {
      otXmlTextNode node = ComparableObject.asType(info.getByName("node"), otXmlTextNode.class);
      String oldStringContent = node.GetText();
      MutableText tempText = new MutableText(oldStringContent);
      tempText.appendOTString(token);
      node.SetText(tempText.buffer.toString());
   }

   /**
    * Starts a word with an empty pending buffer, no opening marker written yet and no source node.
    */
   @Override
   public void DidStartWordAtOffsetInString(WordTagger tagger, int index, OtString token, ValueHashTable info) {
      this.mDRMCurrentText = null;
      this.mDRMCurrentText = new MutableText();
      this.mDRMStartedWord = false;
      this.mDRMCurrentNodeForCurrentText = null;
   }

   /**
    * Looks up the word stored under the given id in the builder's id-to-word map.
    */
   @Override
   public String TextForDecryptWordId(WordTagger tagger, int index, OtString token, ValueHashTable info) {
      return (String)this.mDictionaryBuilder.idToWord.getValue(index);
   }

   /**
    * A tree with no body element is left unchanged. Collection has to come first so that every
    * word already has a dictionary entry when the replacement pass adds it again.
    */
   public void Transform(otDomTree domTree) {
      otXmlElement documentElement = domTree.GetBodyElement();
      if(documentElement == null) {
         return;
      }

      this._collectWords(documentElement);
      // Opens a fresh tagging run for the replacement pass, and the end call after it closes the
      // last word.
      this.mWordTagger.begin();
      this._replaceWords(documentElement);
      this.mWordTagger.end();
   }

   /**
    * Creates the folder OEBPS/indexes/ and the file dictionary.otd in the content folder. It
    * writes the serialized dictionary there, through an encrypting writer when shouldEncrypt is
    * set. It returns a descriptor with id otIndex_wordDictionary, path
    * "/OEBPS/indexes/dictionary.otd" and type application/otd. The dictionary is only complete
    * once Transform has run on the content.
    */
   public MediaDescriptor WriteDictionaryToFile(StorageFolder fdir, boolean shouldEncrypt, ByteStore2 encryptionKey) {
      FileDirectory contentDir = (FileDirectory)fdir;
      FileDirectory ixDir = contentDir.getOrCreateDirectory(3, "OEBPS/indexes/");
      FileEntry2 f = ixDir.openFile(2, "dictionary.otd");
      String filePath = String.format("/%1$sdictionary.otd", new Object[]{"OEBPS/indexes/"});
      MediaDescriptor item = new BasicMediaDescriptor("otIndex_wordDictionary", filePath, "application/otd");
      AbstractFile file = AbstractFile.CreateInstance();

      WritableStream stream;
      try {
         file.SetFileReference(f);
         stream = file;
         if(shouldEncrypt) {
            // With encryption, the encrypting writer wraps the file and all bytes go through it.
            stream = new BufferedEncryptingWriter(file, encryptionKey, 1);
         }

         try {
            stream.OpenWriteOnly();
            int headerSize = AbstractFile.MelvoVioBinaryHeaderSize();
            // The serialized bytes are built with the binary header size that AbstractFile
            // reports.
            ByteStore2 bytes = this.mDictionaryBuilder.serialize(headerSize);
            stream.Write(bytes.bytes, bytes.capacity);
         } finally {
            // Disposes the outer stream even when the write throws; the file itself is disposed by
            // the outer finally block.
            stream.Dispose();
         }
      } finally {
         if(file != null) {
            file.Dispose();
         }

      }

      return item;
   }

   /**
    * Second pass: each non-empty text node is cleared and its old text is tagged, so the callbacks
    * rebuild the node from whitespace, punctuation and encoded word ids. Elements are descended in
    * child order.
    */
   public void _replaceWords(otXmlNode node) {
      otXmlTextNode textNode = ComparableObject.asType(node, otXmlTextNode.class);
      if(textNode != null && node.GetText().length() > 0) {
         String contents = node.GetText();
         // Cleared first because every callback appends to the node's current text, so the old
         // text would otherwise stay in front.
         textNode.SetText("");
         ValueHashTable info = new ValueHashTable();
         // The callbacks read the target node back from this table under the key "node".
         info.putString("node", node);
         OtString aString = new OtString(contents);
         this.mWordTagger.tagText(aString, info);
      } else if(node instanceof otXmlElement) {
         otXmlElement element = ComparableObject.asType(node, otXmlElement.class);
         // Ending and restarting the tagger at a word-break element stops a word from joining text
         // on both sides of that element.
         if(otPubBuilder.IsWordBreakElement(element)) {
            this.mWordTagger.end();
            this.mWordTagger.begin();
         }

         IndexedSequence children = element.GetChildren();
         int numItems = children.Length();

         for(int i = 0; i < numItems; ++i) {
            otXmlNode child = (otXmlNode)children.get(i);
            this._replaceWords(child);
         }
      }

   }
}
