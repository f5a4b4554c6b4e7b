/*
 * Works out how far the visible text of a web text view lies through its chapter or its book, and
 * posts the result as a ReadingProgressEvent. The view's current location range becomes two word
 * locations. If setting 1351 is nonzero and the current reading node belongs to the same product,
 * the node's chapter list is walked to total the words up to the visible end. If that gives no
 * range, a second path uses the product's table of contents: either the nearest enclosing entry of
 * at least four screens of words, or the sum over top-level entries. Both ends of the view are
 * then mapped to fractions of that word total.
 */
package quabevio.melvovio.UXControl.util;

import quabevio.melvovio.UXControl.events.ReadingProgressEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.ChapterListHolder;
import unnamed.ObjectMapper;
import unnamed.ProductIdCache;
import unnamed.ProgressRange;
import unnamed.ReadingContext;
import unnamed.ReadingNode;
import unnamed.ResultType;
import unnamed.SqliteDataContext;
import unnamed.AppContext2;
import unnamed.AppSession;
import unnamed.ItemList;
import unnamed.LibraryState;
import unnamed.ReadingLocation;
import unnamed.LazyValue;
import unnamed.TableOfContentsRow;
import unnamed.WordBlockHolder;
import unnamed.BlockRepository;

public class ReadingProgressUtils {

   public static final int PROGRESS_NONE = 0;
   public static final int PROGRESS_CHAPTER = 1;
   public static final int PROGRESS_WHOLE_BOOK = 2;


   /**
    * Everything beyond the view comes from shared state: the library, session settings and the
    * current reading node. It returns without posting when the range or either word location is
    * missing.
    */
   public static void updateReadingProgress(otWebTextView webTextView) {
      otLocationRange range = webTextView.GetCurrentLocationRange();
      if (range == null) {
         return;
      }

      ReadingLocation first = ReadingLocation.convertLocation(range.start);
      ReadingLocation second = ReadingLocation.convertLocation(range.end);
      if (first != null && second != null) {
         otEPubWordLocation firstLocation = first.getWordLocation();
         otEPubWordLocation secondLocation = second.getWordLocation();
         if (firstLocation != null && secondLocation != null) {
            // Only the start location's product selects the document record and word index, and
            // these are used for both ends of the range.
            long productId = firstLocation.productId;
            ReadingContext context = AppContext2.getReadingContext();
            Book record = otLibrary.getInstance().getDocumentInfo(productId);
            BlockRepository counter = record == null ? null : record.getDocumentIndex();
            long maxWords = 0L;
            ProgressRange progressRange = null;
            // The chapter-list path runs only when the document has an index to count words with
            // and setting 1351 is nonzero.
            if (counter != null && AppSession.getInstance().getInt64Setting(1351, 0) != 0L) {
               ReadingNode productNode = LibraryState.getInstance().getCurrentReadingNode();
               ChapterListHolder listHolder = productNode == null ? null : ((WordBlockHolder)productNode).getChapterList();

               long chapterProductId;
               if (productNode == null) {
                  chapterProductId = 0L;
               } else {
                  // The product id is loaded lazily. A negative cached value means it is not
                  // loaded yet, so the first call reads the assignment_locations product_id for
                  // this row and stores it for later calls.
                  ProductIdCache cache = ((WordBlockHolder)productNode).getProductIdCache();
                  if (cache.cachedProductId < 0L) {
                     cache.cachedProductId = cache.databaseHolder.database.GetInt64ForColumn(cache.rowId, "assignment_locations", "product_id");
                  }

                  chapterProductId = cache.cachedProductId;
               }

               // The chapter list applies only to the open document, or, when the node names no
               // product (0), to a document in the bible category.
               boolean checkCache =
                        chapterProductId == record.GetProductId() || chapterProductId == 0L && record.hasCategory("bible");

               ItemList chapterList = listHolder == null ? null : listHolder.getItems();
               if (productNode != null && listHolder != null && chapterList != null && checkCache) {
                  ReadingLocation chapterFirst = LibraryState.getInstance().getLocation(context, productNode);
                  otEPubWordLocation chapterFirstLocation = chapterFirst == null ? null : chapterFirst.getWordLocation();
                  ReadingLocation chapterLast = ((WordBlockHolder)productNode).getLocation();
                  // A verse end location is moved on with Next before it serves as the chapter's
                  // end bound.
                  otVerseLocation verseLocation = ComparableObject.asType(chapterLast, otVerseLocation.class);
                  if (verseLocation != null) {
                     verseLocation.Next();
                  }

                  otEPubWordLocation chapterLastLocation = chapterLast == null ? null : chapterLast.getWordLocation();

                  boolean gotLast = false;
                  // Proceed only when the visible range overlaps the chapter: its end is after the
                  // chapter start and its start is not after the chapter end.
                  if (chapterFirstLocation != null && chapterLastLocation != null && secondLocation.isAfter(chapterFirstLocation) &&
                     firstLocation.isBeforeOrEqual(chapterLastLocation)) {
                     long wordCount = 0L;
                     // Set when a block can't be measured; no progress is reported from this list then
                     boolean failed = false;

                     int i;
                     // Every node adds its full word count to maxWords. wordCount takes whole
                     // blocks until the block matching the current node, counts that one only up
                     // to the visible end (or the block end if the view runs past it), and adds
                     // nothing after it. Example: blocks of 100, 200 and 300 words with the view
                     // ending 50 words into the second give 150 / 600 = 0.25.
                     for(i = 0; i < chapterList.Length(); ++i) {
                        ReadingNode node = (ReadingNode)chapterList.getItem(i);
                        ReadingLocation location = LibraryState.getInstance().getLocation(context, node);
                        otEPubWordLocation wordLocation = location == null ? null : location.getWordLocation();
                        WordBlockHolder textResults = (WordBlockHolder)node;
                        ReadingLocation textLocation = textResults.getLocation();
                        otVerseLocation verseLocation2 = ComparableObject.asType(textLocation, otVerseLocation.class);
                        if (verseLocation2 != null) {
                           verseLocation2.Next();
                        }

                        otEPubWordLocation lastWordLocation = textLocation == null ? null : textLocation.getWordLocation();
                        if (lastWordLocation == null || wordLocation == null) {
                           failed = true;
                           break;
                        }

                        long blockWords = counter.wordCountBetween(wordLocation, lastWordLocation);
                        maxWords += blockWords;
                        if (!gotLast) {
                           if (textResults.b == ((WordBlockHolder)productNode).b) {
                              wordCount += counter.wordCountBetween(wordLocation, secondLocation.isAfter(lastWordLocation) ?
                                 lastWordLocation :
                                 secondLocation);
                              // A matching block whose start is within 5 of its end, per isNear,
                              // abandons this path and leaves the range null.
                              if (wordLocation.isNear(lastWordLocation, 5)) {
                                 failed = true;
                                 break;
                              }
                              gotLast = true;
                           } else {
                              wordCount += blockWords;
                           }
                        }
                     }

                     if (!failed) {
                        // The clamp keeps the fraction at most 1.
                        if (wordCount > maxWords) {
                           wordCount = maxWords;
                        }

                        // The range always starts at 0, covering the list from its first block to
                        // the visible end.
                        progressRange = new ProgressRange(0.0F, (float)wordCount / (float)maxWords);
                     }
                  }
               }
            }

            // The event type is 5 when the chapter list produced a range and becomes 6 whenever
            // the fallback path runs, even if that path also finds nothing.
            int eventType = 5;
            long recordProductId = firstLocation.productId;
            if (progressRange == null) {
               eventType = 6;
               record = otLibrary.getInstance().getDocumentInfo(recordProductId);
               // The fallback needs a product accepted by ProgressRange.supportsProgress, plus
               // both a word index and annotations.
               if (ProgressRange.supportsProgress(recordProductId)) {
                  counter = record == null ? null : record.getDocumentIndex();
                  ObjectMapper chapterRecord = record == null ? null : record.getAnnotations();
                  if (counter != null && chapterRecord != null) {
                     long readingMode = AppSession.getInstance().getInt64Setting(1351, 0);
                     // Setting 1351 picks the scope: 1 uses a table-of-contents section, 2 the
                     // whole book, and any other value leaves the range null.
                     if (readingMode != 0L && readingMode <= 2L) {
                        // Four screens' worth of words: at 250 words per screen the limit is 1000.
                        long readingLimit = otWebTextViewManager.Instance().GetApproximateWordsPerScreen(1) * 4L;
                        otEPubWordLocation limitLocation = null;
                        maxWords = 0L;
                        if (readingMode == 1L) {
                           TableOfContentsRow toc = ComparableObject.asType(chapterRecord.findEntryForWord(firstLocation), TableOfContentsRow.class);

                           // Climb to the first enclosing entry that holds at least four screens of words
                           while(toc != null && toc.GetInt64("word_count") < readingLimit) {
                              // A parent_id below 1 yields no parent, which ends the climb at the
                              // current entry.
                              long parentId = toc.GetInt64("parent_id");
                              TableOfContentsRow topLast = ComparableObject.asType(parentId < 1L ? null :
                                                                       toc.context.getCueAt(parentId),
                                 TableOfContentsRow.class);
                              if (topLast == null) {
                                 break;
                              }

                              toc = topLast;
                           }

                           // The entry's location becomes limitLocation, the point distances are
                           // measured from, and its word_count becomes the denominator.
                           if (toc != null && toc.GetInt64("word_count") > 0L) {
                              ReadingLocation end = ComparableObject.asType(toc.GetLocation(), ReadingLocation.class);
                              limitLocation = end == null ? null : end.getWordLocation();
                              maxWords = toc.GetInt64("word_count");
                           }
                        } else if (readingMode == 2L) {
                           // For whole-book scope the start is a word location built from this
                           // product with 1 and 0. The total is the sum of word_count over entries
                           // whose parent_id is null or below 1.
                           limitLocation = otEPubWordLocation.create(recordProductId, 1L, 0L);
                           LazyValue column = TableOfContentsRow.cache;
                           maxWords = (Long)((SqliteDataContext)chapterRecord.database).Query(
                              chapterRecord.buildTocQuery("SUM(word_count)", String
                                 .format("IFNULL(%1$s.%2$s, 0) < 1", "table_of_contents", "parent_id")),
                              SqliteDataContext.ScalarInt64);
                        }

                        if (limitLocation != null && maxWords > 0L) {
                           // The section end is found by advancing maxWords words from
                           // limitLocation in the index database.
                           otEPubWordLocation limitLastLocation = BlockRepository.findWordBoundary(counter.database,
                              limitLocation, maxWords);
                           // Only a view that overlaps the section yields a range.
                           if (limitLastLocation != null && secondLocation.isAfter(limitLocation) &&
                              firstLocation.isBeforeOrEqual(limitLastLocation)) {
                              float firstDistance = (float)counter.wordCountBetween(limitLocation, firstLocation);
                              float lastDistance = (float)counter.wordCountBetween(limitLocation, secondLocation);
                              // Both ends are word distances from the section start over the
                              // section size. With maxWords 2000 and the view spanning words 500
                              // to 800, the range is 0.25 to 0.4.
                              progressRange = new ProgressRange(firstDistance / maxWords, lastDistance / maxWords);
                           }
                        }
                     }
                  }
               }
            }

            // The event is posted even when progressRange is null, so listeners still receive the
            // event type and product.
            UXEventBus.getDefault().post(new ReadingProgressEvent(eventType, firstLocation.productId, progressRange));
         }
      }
   }
}
