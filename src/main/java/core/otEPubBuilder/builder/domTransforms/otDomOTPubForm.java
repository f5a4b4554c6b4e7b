/*
 * Prepares an XHTML body for publication by rewriting attributes and wrapping images in links,
 * walking every element from the body down. Sections get running resource-guide location ids and
 * dictionary location ids. Strong's numbers are turned into data-parse JSON and given lemmas from
 * a table loaded from strongs_to_lemma.sqlite. Images that are not inside a link are wrapped in a
 * new <a> whose data-href is the image's resolved path. The two counters live on the instance, so
 * ids keep climbing across every Transform call made on the same object.
 */
package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.DatabaseStore;
import unnamed.DisposableHandle2;
import unnamed.ElementList;
import unnamed.FileDirectory;
import unnamed.IndexedSequence;
import unnamed.JsonArrayList;
import unnamed.JsonParser;
import unnamed.LazyValue;
import unnamed.MediaDescriptor;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.OTStringLike;
import unnamed.OtString;
import unnamed.ParsingFragment;
import unnamed.Publication;
import unnamed.PooledSqliteDatabase;
import unnamed.SqliteRowReader;
import unnamed.StringUtil;
import unnamed.TableFactory;
import unnamed.TypedMap;
import unnamed.ValueHashTable;
import unnamed.AppServices;

public class otDomOTPubForm extends ComparableObject {
   /**
    * Shared across instances and filled lazily on first use; GetLemmaForStrongs reads it.
    */
   static LazyValue mStrongToLemmaDict = new LazyValue(new TableFactory(23));
   /**
    * Next value for data-rgloc and for the generated ot_rg_location_ ids; it starts at 0.
    */
   private long mNextIDForResourceGuideLocations = 0L;
   /**
    * Next data-dict-loc-id value; the first section carrying dictionary data gets "5".
    */
   private long mCurrDictEntryId = 5L;
   private Book mResource;

   public otDomOTPubForm(Book resource) {
      this.mResource = resource;
   }

   /**
    * Opens the database and builds a new map on every call, instead of using the shared lazy copy.
    */
   public static TypedMap getStrongsToLemmaMap() {
      TypedMap dict = loadStrongsToLemma();
      return dict;
   }

   /**
    * Keys are stored in lower case, so the lookup lowercases its argument first; for example "G25"
    * is looked up as "g25". Returns null when the number is missing from the table.
    */
   public static String GetLemmaForStrongs(String strongs) {
      String returnValue = null;
      MutableText tempStrongsKey = new MutableText(strongs);
      tempStrongsKey.toLowerCaseText();
      TypedMap dict = (TypedMap)mStrongToLemmaDict.get();
      returnValue = (String)dict.getValue(tempStrongsKey.buffer.toString());
      return returnValue;
   }

   /**
    * Reads every row of strongs_to_lemma from the assets folder of the install folder into a map
    * from lowercased Strong's number to lemma.
    */
   private static TypedMap loadStrongsToLemma() {
      TypedMap dict = new TypedMap(String.class);
      DatabaseStore dbFile = ((FileDirectory)AppServices.getAppData().GetInstallFolder()).getSubdirectory("assets").getFile("strongs_to_lemma.sqlite");
      PooledSqliteDatabase db = new PooledSqliteDatabase();
      int res = db.Open(dbFile, 1);
      // A nonzero result from Open means the database could not be opened, and the build stops
      // with an exception.
      if(res != 0) {
         throw new otEPubBuilderException("Could not open strongs_to_lemma.sqlite");
      } else {
         DisposableHandle2 resultSet = db.rawQuery("SELECT strongs, lemma  FROM strongs_to_lemma", null);

         SqliteRowReader rowReader;
         try {
            rowReader = (SqliteRowReader)resultSet;
            while(rowReader.hasRow()) {
               MutableText tempStrongsId = MutableText.fromOTString(rowReader.readString(0));
               OtString aLemma = rowReader.readString(1);
               // Rows with a null lemma are skipped, so their numbers resolve to null later on.
               if(aLemma != null) {
                  tempStrongsId.toLowerCaseText();
                  dict.put(tempStrongsId.buffer.toString(), aLemma.value);
               }
            }
         } catch (Throwable e) {
            // On a failure the result set is disposed before the error is rethrown; the database
            // is not closed on this path.
            if(resultSet != null) {
               resultSet.Dispose();
            }
            throw e;
         }

         rowReader.Dispose();
         db.Close();
         return dict;
      }
   }

   /**
    * Does nothing when the tree has no body element.
    */
   public void Transform(otDomTree domTree, MediaDescriptor itemForContentFile) {
      otXmlElement documentElement = domTree.GetBodyElement();
      if(documentElement == null) {
         return;
      }

      this._modify(documentElement, itemForContentFile);
   }

   /**
    * Applies the section, Strong's, data-parse and image rules to one element, then repeats for
    * each child element.
    */
   public void _modify(otXmlElement element, MediaDescriptor itemForContentFile) {
      if(element.GetName() == "section" || StringUtils.equalsIgnoreCase(element.GetName(), "section")) {
         if(element.GetAttr("data-type") != null) {
            String dataTypeString = element.GetAttr("data-type");
            OtString aString = new OtString(dataTypeString);
            // data-type may hold several comma-separated types; each one is trimmed and handled on
            // its own.
            ObjectList types = aString.splitByChar(',');
            Iterator it = types.items.iterator();

            while(it.hasNext()) {
               OtString item = (OtString)it.next();
               MutableText type = new MutableText(item);
               type.trimWhitespace();
               // Classification: map and chart give 2 with an image source and 1 without,
               // cross_ref_group gives 3, image gives 2 only with an image source, and every other
               // type gives 1.
               byte radius;
               if(type.equalsWithCase("map", true)) {
                  if(otPubBuilder.FindImageSource(element) == null) {
                     radius = 1;
                  } else {
                     radius = 2;
                  }
               } else if(type.equalsWithCase("cross_ref_group", true)) {
                  radius = 3;
               } else if(type.equalsWithCase("chart", true)) {
                  if(otPubBuilder.FindImageSource(element) == null) {
                     radius = 1;
                  } else {
                     radius = 2;
                  }
               } else if(type.equalsWithCase("image", true) && otPubBuilder.FindImageSource(element) != null) {
                  radius = 2;
               } else {
                  radius = 1;
               }

               // Only cross_ref_group (value 3) skips this step. So every other type assigns
               // data-rgloc and advances the counter, and a section with "map, devotional" uses
               // two ids and keeps the second.
               if(radius == 1 || radius == 1 || radius == 2 || type.equalsWithCase("devotional", true)) {
                  element.SetAttr("data-rgloc", String.format("%1$d", new Object[]{Long.valueOf(this.mNextIDForResourceGuideLocations)}));
                  if(type.equalsWithCase("devotional", true)) {
                     String eleId = element.GetAttr("id");
                     if(eleId == null || eleId.length() == 0) {
                        // Devotional sections without an id get one built from the same counter
                        // value, e.g. ot_rg_location_7 alongside data-rgloc 7.
                        element.SetAttr("id", String.format("ot_rg_location_%d", new Object[]{Long.valueOf(this.mNextIDForResourceGuideLocations)}));
                     }
                  }

                  ++this.mNextIDForResourceGuideLocations;
               }
            }
         }

         // The dictionary location id is assigned once per section, whichever of the two
         // attributes is present.
         if(element.GetAttr("data-dict") != null || element.GetAttr("data-dict_alt") != null) {
            element.SetAttr("data-dict-loc-id", OtString.fromLong(this.mCurrDictEntryId++).value);
         }
      }

      // Turns data-strongs into data-parse; an element must not carry both attributes, which is an
      // error.
      if(element.GetAttr("data-strongs") != null) {
         if(element.GetAttr("data-parse") != null) {
            throw new otEPubBuilderException(String.format("ERROR: Tag has both data-strongs and data-parse attributes in it.  You can not have both a data-strong and data-parse attribute in a tag.  If you have a data-parse attribute in tag you need to include the data-strong data in the data-parse attribute. Tag: %1$s", new Object[]{element.GetName()}));
         }

         String strongsString = element.GetAttr("data-strongs");
         OtString aString = new OtString(strongsString);
         ObjectList strongsArray = aString.splitByChar(' ');
         // Space is tried first and comma is the fallback. For example, "G1 G2" splits on space,
         // while "G1,G2" yields one piece on space and then two on comma.
         if(strongsArray.items.size() == 1) {
            strongsArray = aString.splitByChar(',');
         }

         ElementList parseData = new ElementList();
         Iterator it = strongsArray.items.iterator();

         while(it.hasNext()) {
            OtString strong = (OtString)it.next();
            ValueHashTable parseItem = new ValueHashTable();
            parseItem.putString("strongs", strong);
            parseData.add(parseItem);
         }

         // Each number becomes an object such as {"strongs":"G1"}, and the data-parse block below
         // then fills in the lemmas.
         element.SetAttr("data-parse", ((JsonArrayList)parseData.ToJsonValue()).array.toString());
      }

      if(element.GetAttr("data-parse") != null) {
         ObjectList parseArray = ParsingFragment.collectParsings(JsonParser.parse(element.GetAttr("data-parse")).getValueNode());
         Iterator it = parseArray.items.iterator();

         while(true) {
            while(it.hasNext()) {
               ValueHashTable aParse = (ValueHashTable)it.next();
               OtString strongs = ComparableObject.asType(aParse.getByName("strongs"), OtString.class);
               ComparableObject lemma = aParse.getByName("lemma");
               // A lemma is added only when none is given and the table knows the number.
               if(strongs != null && lemma == null) {
                  String tempLemma = GetLemmaForStrongs(strongs.value);
                  if(tempLemma != null) {
                     OtString tempString = new OtString("lemma");
                     aParse.put(tempString, new OtString(tempLemma));
                  }
               }

               ElementList tempKeys = aParse.keySet();
               Iterator aI = tempKeys.items.iterator();

               while(aI.hasNext()) {
                  ComparableObject nextKey = (ComparableObject)aI.next();
                  OTStringLike value = ComparableObject.asType(nextKey, OTStringLike.class);
                  if(value == null) {
                     throw new otEPubBuilderException(String.format("data-parse contains a key that is not a string. %1$s", new Object[]{element.GetAttr("data-parse")}));
                  }

                  // Each key must match one of lemma, gk, lemma-id, parse or strongs under
                  // containsText; any other key fails the build.
                  if(!value.containsText("lemma") && !value.containsText("gk") && !value.containsText("lemma-id") && !value.containsText("parse") && !value.containsText("strongs")) {
                     throw new otEPubBuilderException(String.format("data-parse contains a unknown key \"%1$s\" in %2$s", new Object[]{value.getText(), element.GetAttr("data-parse")}));
                  }
               }
            }

            // The attribute is rewritten so that the added lemmas are included in it.
            element.SetAttr("data-parse", ((JsonArrayList)parseArray.ToJsonValue()).array.toString());
            break;
         }
      }

      if(element.IsTagNamed("img") || element.IsTagNamed("image")) {
         otXmlNode parentNode = element.GetParent();
         boolean isInLink = false;

         while(true) {
            // Walks every ancestor; an image that already sits inside an <a> is left alone.
            while(parentNode != null && !isInLink) {
               if(parentNode.GetName() == "a" || StringUtils.equalsIgnoreCase(parentNode.GetName(), "a")) {
                  isInLink = true;
               }

               parentNode = parentNode.GetParent();
            }

            if(!isInLink) {
               Publication tempContent = this.mResource.getContent();

               // The path comes from src, or from xlink:href when there is no src, as on SVG
               // <image>.
               String tempHref = element.GetAttr("src");
               if(tempHref == null) {
                  tempHref = element.GetAttr("xlink:href");
               }

               MutableText aString = StringUtil.toPathText(new OtString(tempHref));
               Object fullPathString;
               // A path starting with "/" is used as is; any other path is resolved against the
               // directory of the content item.
               if(aString.startsWithIgnoreCase("/")) {
                  fullPathString = new OtString(aString);
               } else {
                  String relativePath = tempContent.resolveItemPath(itemForContentFile);
                  MutableText sourceItemPath = new MutableText(relativePath);
                  // Cuts the item path down to its directory. For example, "OEBPS/text/ch1.xhtml"
                  // has its last '/' at 10, so the first 11 characters "OEBPS/text/" remain; a
                  // path without '/' becomes empty.
                  int firstSeparator = sourceItemPath.lastIndexOfChar('/');
                  int itemDirectoryLength = firstSeparator + 1;
                  int articlePathLength;
                  if(itemDirectoryLength > 0) {
                     articlePathLength = sourceItemPath.buffer.length() - itemDirectoryLength;
                     sourceItemPath.deleteRange(itemDirectoryLength, articlePathLength);
                  } else {
                     sourceItemPath.Clear();
                  }

                  // Resolve each leading "../" against the directory of the source item
                  while(aString.startsWithIgnoreCase("../")) {
                     aString.deleteRange(0, 3);
                     // Searching from two characters before the end skips the trailing slash. For
                     // example, with "OEBPS/text/" (length 11) the search starts at 9, finds '/'
                     // at 5, and keeps "OEBPS/", so "../images/a.png" becomes
                     // "OEBPS/images/a.png". A directory of length 2 or less leaves -1, which
                     // becomes 0 and empties it.
                     articlePathLength = sourceItemPath.buffer.length() - 2;
                     itemDirectoryLength = -1;
                     if(articlePathLength > 0) {
                        String basePathChars = sourceItemPath.toCachedString();
                        Locale rootLocale = Locale.ROOT;
                        basePathChars = basePathChars.toLowerCase(rootLocale);
                        String charToSeek = "/".toLowerCase(rootLocale);
                        itemDirectoryLength = basePathChars.lastIndexOf(charToSeek, articlePathLength);
                     }

                     itemDirectoryLength = itemDirectoryLength + 1;
                     sourceItemPath.keepSubstring(0, itemDirectoryLength);
                  }

                  sourceItemPath.appendText(aString);
                  fullPathString = new OtString(sourceItemPath);
               }

               String fullPath = ((OtString)fullPathString).value;
               MediaDescriptor imageItem = tempContent.findItemByPath(fullPath);
               boolean shouldReferenceFile = true;
               if(imageItem != null) {
                  // A known image that supports ot_nolink gets no link; an image that is not found
                  // in the publication is still linked.
                  shouldReferenceFile = !imageItem.supports("ot_nolink");
               }

               if(shouldReferenceFile) {
                  otXmlNode nodeToInsert = element;
                  // For an SVG <image> the enclosing <svg> is wrapped, so the link surrounds the
                  // whole drawing.
                  if(element.IsTagNamed("image") && element.GetParent() != null && element.GetParent().IsTagNamed("svg")) {
                     nodeToInsert = element.GetParent();
                  }

                  otXmlElement newAuthorLink = nodeToInsert.GetParent();
                  otXmlElement linkElement = new otXmlElement("a", null);
                  linkElement.SetAttr("data-href", fullPath);
                  // Inserting the link before the node and then appending the node to it moves the
                  // node into the link, keeping its position among its siblings.
                  newAuthorLink.InsertBefore(linkElement, nodeToInsert);
                  linkElement.AppendChild(nodeToInsert);
               }
            }
            break;
         }
      }

      IndexedSequence tempChildren = element.GetChildren();

      Object tempNode;
      // Recursion follows element children only; text and other nodes have no attributes to
      // rewrite.
      for(Object tempNode1 : new ObjectArray(tempChildren)) {
         tempNode = ComparableObject.asType((otXmlNode)tempNode1, otXmlElement.class);
         if(tempNode != null) {
            this._modify((otXmlElement)tempNode, itemForContentFile);
         }
      }

   }
}
