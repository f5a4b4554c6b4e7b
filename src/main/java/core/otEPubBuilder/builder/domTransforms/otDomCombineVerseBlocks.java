package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.ComparableObject;
import unnamed.IndexedSequence;
import unnamed.OtString;
import unnamed.StringUtil;

/**
 * <p>Fixes issues with verse tags being outside of block tags.</p>
 *
 * <p>When a verse tag sits next to a block, this writes the verse id to the
 * block indicating the verse that the block begins or starts in.</p>
 */
public class otDomCombineVerseBlocks extends ComparableObject {
  public void Transform(otDomTree pDoc) {
    otXmlElement tBody = pDoc.GetBodyElement();
    if (tBody == null) {
      return;
    }

    _combine(tBody);
  }

  public void _combine(otXmlElement pElement) {
    IndexedSequence tChildren = pElement.GetChildren();
    int tCount = tChildren.Length();
    for (int i = 0; i < tCount; i++) {
      otXmlElement tVerse = null;
      otXmlElement tBlock = null;
      otXmlElement tChild = asType(tChildren.get(i), otXmlElement.class);
      if (tChild != null) {

        // A verse marker that is not itself a block passes its verse to the next block element
        // after it.
        if (tChild.GetAttr("data-verse") != null && tChild.GetAttr("data-block_id") == null) {
          tVerse = tChild;
          tBlock = asType(_getNextNonWhitespaceElement(pElement, tChild), otXmlElement.class);
          if (tBlock == null || !otPubBuilder.IsBlockElement(tBlock) || tBlock.GetAttr("data-verse") != null) {
            tBlock = null;
          }
        } else if (otPubBuilder.IsBlockElement(tChild)) {
          tBlock = tChild;
          tVerse = asType(_getNextNonWhitespaceElement(pElement, tChild), otXmlElement.class);
          if (tVerse == null || tVerse.GetAttr("data-verse") == null) {
            tVerse = null;
          }
        }

        // The target must already have a block id and no verse of its own, so an existing verse is
        // never overwritten.
        if (tVerse != null && tBlock != null && tBlock.GetAttr("data-block_id") != null && tBlock.GetAttr("data-verse") == null) {
          String tVerseValue = tVerse.GetAttr("data-verse");
          tVerse.RemoveAttr("data-verse");
          tBlock.SetAttr("data-verse", tVerseValue);

          // move the verse element's anchor id onto the destination block
          String tVerseElementID = tVerse.GetAttr("id");
          String tBlockElementID = tBlock.GetAttr("id");
          if (tVerseElementID != null && tVerseElementID.length() > 0) {
            // The anchor id moves only when the block has no id; otherwise both keep their own
            // ids.
            if (tBlockElementID == null || tBlockElementID.length() == 0) {
              tBlock.SetAttr("id",tVerseElementID);
              tVerse.RemoveAttr("id");
            }
          }

          // drop an anchor left without attributes or content
          if (tVerse.IsTagNamed("a") && tVerse.GetAttributes().map.size() <= 0 && tVerse.IsEmptyOrWhitespace()) {
            boolean tSameParent = tVerse.GetParent() == pElement;
            tVerse.GetParent().Remove(tVerse);
            tChild = null;
            // The index is stepped back so the current position is visited again; the count
            // shrinks only when the removed node was one of this element's own children.
            i--;
            if (tSameParent) {
              tCount--;
            }
          }
        }

        if (tChild != null) {
          _combine(tChild);
        }
      }
    }
  }

  /**
   * Returns the first non-blank text node or element after pChild among pParent's children. When
   * pChild is null, the search starts at pParent's first child. A non-element parent gives null.
   */
  public otXmlNode _getNextNonWhitespaceElement(otXmlNode pParent, otXmlNode pChild) {
    otXmlElement tParent = asType(pParent, otXmlElement.class);
    if (tParent != null) {
      // If we encounter a child that is not just whitespace in the parent
      // we want to stop looking
      // If we find a child that is an element we will also want to stop looking

      Iterable tChildren = tParent.GetChildren();

      boolean tFound = pChild == null;
      otXmlNode tNext = null;

      for (Object tChildObj : tChildren) {
        otXmlNode tChild = (otXmlNode) tChildObj;
        if (!tFound && tChild == pChild) {
          tFound = true;
          // The search first looks inside pChild itself; a match there ends the loop.
          tNext = _getNextNonWhitespaceElement(pChild, null);
        } else if (tFound) {
          otXmlTextNode tText = asType(tChild, otXmlTextNode.class);
          String tStr = tText == null ? null : tText.GetText();
          if (tStr != null) {
            OtString tTmp = new OtString(tStr);
            if (tTmp.value.length() > 0 && !StringUtil.isBlank(tTmp)) {
              tNext = tChild;
            }
          } else if (tChild instanceof otXmlElement) {
            tNext = tChild;
          }
        }

        if (tNext != null) {
          break;
        }
      }

      return tNext;
    }
    return null;
  }
}
