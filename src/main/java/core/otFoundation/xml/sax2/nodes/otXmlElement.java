/*
 * Models one element in an XML or HTML tree, with a string-keyed attribute map and an ordered list
 * of child nodes. Parent links stay consistent because InsertBefore, AppendChild and Remove
 * cooperate with otXmlNode.SetParent, which detaches a node from its old parent before relinking
 * it. Subtrees are serialized to strings or files from start-tag and end-tag builders, and img and
 * br are written self-closing. The class also offers tree queries, deep equality that compares
 * JSON-looking attribute values as parsed JSON, and conversion between elements and
 * slash-separated DOM path strings.
 */
package core.otFoundation.xml.sax2.nodes;

import core.otFoundation.exception.otException;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import unnamed.AbstractFile;
import unnamed.ComparableObject;
import unnamed.IndexedSequence;
import unnamed.JsonArrayList;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.KeyConverter;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.ObjectStack;
import unnamed.OtString;
import unnamed.RegexMatcher;
import unnamed.StringUtil;
import unnamed.TypedMap;

public class otXmlElement extends otXmlNode
{
    /**
     * Set by the constructors to the caller's map or to a new empty String-typed map, so it is
     * non-null after construction.
     */
    protected TypedMap mAttributes;
    /**
     * Ordered children. Its items list is iterated and indexed directly throughout, and that order
     * is the serialization order.
     */
    protected ObjectList2 mChildren = new ObjectList2(otXmlNode.class);

    /**
     * Attribute keys as written in markup. HasClass reads ATTRIBUTE_CLASS, and
     * BuildDOMStackFromString drops ATTRIBUTE_BLOCK_ID.
     */
    public static final String ATTRIBUTE_ALTERTNATE_TEXT = "alt";
    public static final String ATTRIBUTE_BLOCK_ID = "data-block_id";
    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_DATA_ANNOTATION_ID = "data-aid";
    public static final String ATTRIBUTE_DATA_AUTHOR = "data-author";
    public static final String ATTRIBUTE_DATA_DICT = "data-dict";
    public static final String ATTRIBUTE_DATA_DICT_ALT = "data-dict_alt";
    public static final String ATTRIBUTE_DATA_DICT_LOC_ID = "data-dict-loc-id";
    public static final String ATTRIBUTE_DATA_ENTITY = "data-entity";
    public static final String ATTRIBUTE_DATA_HREF = "data-href";
    public static final String ATTRIBUTE_DATA_LEMMA = "data-lemma";
    public static final String ATTRIBUTE_DATA_PARSE = "data-parse";
    public static final String ATTRIBUTE_DATA_PRODUCT_ID = "data-product-id";
    public static final String ATTRIBUTE_DATA_READING_PLAN_DATE = "data-date";
    public static final String ATTRIBUTE_DATA_READING_PLAN_DAY_INDEX = "data-order";
    public static final String ATTRIBUTE_DATA_RESOURCE_GUIDE_LOCATION = "data-rgloc";
    public static final String ATTRIBUTE_DATA_STRONGS = "data-strongs";
    public static final String ATTRIBUTE_DATA_TITLE = "data-title";
    public static final String ATTRIBUTE_DATA_TYPE = "data-type";
    public static final String ATTRIBUTE_DATA_VERSE = "data-verse";
    public static final String ATTRIBUTE_DATA_VERSE_LINK = "data-vlink";
    public static final String ATTRIBUTE_DATA_VERSE_NUMBER = "data-vnum";
    public static final String ATTRIBUTE_DATA_VERSE_RANGE = "data-vrange";
    public static final String ATTRIBUTE_DATA_VERSE_REFERENCED = "data-verse-referenced";
    public static final String ATTRIBUTE_DATA_VRANGE_AFTER = "data-vafter";
    public static final String ATTRIBUTE_DATA_VRANGE_BEFORE = "data-vbefore";
    public static final String ATTRIBUTE_HREF = "href";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_IMAGE_ID = "data-image_id";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_OLD_SOURCE = "data-old_source";
    public static final String ATTRIBUTE_PARAGRAPH_HASH = "data-i";
    public static final String ATTRIBUTE_RELATION = "rel";
    public static final String ATTRIBUTE_SOURCE = "src";
    public static final String ATTRIBUTE_STYLE = "style";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_WORD_LOCATION = "data-wl";
    public static final String ATTRIBUTE_XLINK_HREF = "xlink:href";

    public static final String ATTRIBUTE_VALUE_DATA_PARSE_GK = "gk";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_LEMMA = "lemma";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_LEMMA_ID = "lemma-id";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_PARSING = "parse";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_STRONGS = "strongs";

    /**
     * Tag names. TAG_NAME_IMAGE and TAG_NAME_LINE_BREAK get self-closing serialization, h1 to h6
     * feed IsHeader, and html and body are the implicit roots of DOM path strings.
     */
    public static final String TAG_NAME_ANCHOR = "a";
    public static final String TAG_NAME_BODY = "body";
    public static final String TAG_NAME_BUTTON = "button";
    public static final String TAG_NAME_CENTER = "center";
    public static final String TAG_NAME_DEFINITION_DESCRIPTION = "dd";
    public static final String TAG_NAME_DEFINITION_LIST = "dl";
    public static final String TAG_NAME_DEFINITION_TERM = "dt";
    public static final String TAG_NAME_DIV = "div";
    public static final String TAG_NAME_FIGURE = "figure";
    public static final String TAG_NAME_FORM = "form";
    public static final String TAG_NAME_HEAD = "head";
    public static final String TAG_NAME_HEADER_1 = "h1";
    public static final String TAG_NAME_HEADER_2 = "h2";
    public static final String TAG_NAME_HEADER_3 = "h3";
    public static final String TAG_NAME_HEADER_4 = "h4";
    public static final String TAG_NAME_HEADER_5 = "h5";
    public static final String TAG_NAME_HEADER_6 = "h6";
    public static final String TAG_NAME_HTML = "html";
    public static final String TAG_NAME_IMAGE = "img";
    public static final String TAG_NAME_IMAGE_DEPR = "image";
    public static final String TAG_NAME_LINE_BREAK = "br";
    public static final String TAG_NAME_LINK = "link";
    public static final String TAG_NAME_LIST_ELEMENT = "li";
    public static final String TAG_NAME_MARK = "mark";
    public static final String TAG_NAME_META = "meta";
    public static final String TAG_NAME_ORDERED_LIST = "ol";
    public static final String TAG_NAME_PARAGRAPH = "p";
    public static final String TAG_NAME_SCRIPT = "script";
    public static final String TAG_NAME_SECTION = "section";
    public static final String TAG_NAME_SPAN = "span";
    public static final String TAG_NAME_STYLE = "style";
    public static final String TAG_NAME_SVG = "svg";
    public static final String TAG_NAME_TABLE = "table";
    public static final String TAG_NAME_TABLE_CELL = "td";
    public static final String TAG_NAME_TABLE_HEADER = "th";
    public static final String TAG_NAME_TABLE_ROW = "tr";
    public static final String TAG_NAME_TITLE = "title";
    public static final String TAG_NAME_UNORDERED_LIST = "ul";

    /**
     * An attribute key, used like the ATTRIBUTE_ constants above.
     */
    public static final String WORD_SEQUENCE_ID = "data-seq_id";

    public otXmlElement(
        String name)
    {
        // Passing null attributes makes the other constructor create an empty map.
        this(name, null);
    }

    public otXmlElement(
        String name, TypedMap attrs)
    {
        super(name);

        if (attrs != null) {
            // The given map is stored by reference, so later SetAttr and RemoveAttr calls act on
            // the caller's map.
            mAttributes = attrs;
        }
        else {
            mAttributes = new TypedMap(String.class);
        }
    }

    /**
     * Writes each attribute as key='value' with the value XML-escaped. Entries are separated by
     * one space, with none before the first or after the last, so id x and class a b give id='x'
     * class='a b'. Keys are not escaped, order follows the TypedMap iteration, and an empty map
     * writes nothing.
     */
    public void AppendAttributesString(
        MutableText str)
    {
        TypedMap attrs = this.mAttributes;

        if (attrs != null) {
            int k = 0;
            for (String key : (Iterable<String>) attrs) {
                String value = (String) attrs.getValue(key);
                // k counts entries, so the separator goes only between entries.
                if (k++ > 0) {
                    str.appendChar(' ');
                }
                str.appendString(key);
                String s = "='";
                str.appendString(s);
                str.appendString(StringUtil.escapeXml(value));
                str.appendChar('\'');
            }
        }
    }

    /**
     * Appending is InsertBefore with no successor, so the node is also detached from any previous
     * parent.
     */
    public void AppendChild(
        otXmlNode node)
    {
        this.InsertBefore(node, null);
    }

    /**
     * img and br get no closing tag because AppendStartTagString already ends them with a slash.
     * Every other name, compared case-insensitively, gets </name>.
     */
    public void AppendEndTagString(
        MutableText str)
    {
        if (!this.IsTagNamed(otXmlElement.TAG_NAME_IMAGE) &&
            !this.IsTagNamed(otXmlElement.TAG_NAME_LINE_BREAK)) {
            str.appendString("</");
            str.appendString(this.mName);
            str.appendChar('>');
        }
    }

    /**
     * Produces <name>, <name attrs>, or for img and br <name/> or <name attrs/>. The space before
     * the attributes is added here because AppendAttributesString writes none in front.
     */
    public void AppendStartTagString(
        MutableText str)
    {
        str.appendChar('<');
        str.appendString(this.mName);

        if (this.mAttributes != null) {
            if (this.mAttributes.map.size() > 0) {
                str.appendChar(' ');
                this.AppendAttributesString(str);
            }
        }
        if (this.IsTagNamed(otXmlElement.TAG_NAME_IMAGE) ||
                this.IsTagNamed(otXmlElement.TAG_NAME_LINE_BREAK)) {
            str.appendString("/");
        }
        str.appendChar('>');
    }

    public String GetAttr(
        String key)
    {
        // The value is cast to String. SetAttr and the default map only hold strings.
        return (String) this.mAttributes.getValue(key);
    }

    public TypedMap GetAttributes()
    {
        return this.mAttributes;
    }

    public String GetAttributesString()
    {
        MutableText str = new MutableText();
        this.AppendAttributesString(str);
        return str.buffer.toString();
    }

    /**
     * Returns the live child list, not a copy, so edits made through it skip the parent
     * bookkeeping done by InsertBefore and Remove.
     */
    public IndexedSequence GetChildren()
    {
        return this.mChildren;
    }

    public int GetChildrenCount()
    {
        return this.mChildren.items.size();
    }

    /**
     * Builds a path by recursing to the root, then appending /name for each element, plus [attrs]
     * when it has attributes. For html>body>div id a>p with forIds true, calling this on p gives
     * /div[id='a']/p, and with excludeThisElement it gives /div[id='a'].
     */
    public String GetDOMPathToThisElement(
        boolean excludeThisElement, boolean forIds)
    {
        otXmlElement p = this.GetParent();
        String prefix;

        // The root contributes an empty prefix, so each appended segment starts with a slash.
        if (p == null) {
            prefix = "";
        }
        else {
            // Ancestors are always included. excludeThisElement applies only to this element.
            prefix = p.GetDOMPathToThisElement(false, forIds);
        }
        if (!excludeThisElement) {
            MutableText str = new MutableText(prefix);

            // With forIds, html and body segments are dropped, which matches
            // BuildDOMStackFromString, since that method pushes those two itself.
            if (!forIds || !this.IsTagNamed("html") &&
                !this.IsTagNamed(otXmlElement.TAG_NAME_BODY)) {
                str.appendString("/");
                str.appendString(this.GetName());

                TypedMap attrs = this.mAttributes;
                if (attrs != null) {
                    if (attrs.map.size() > 0) {
                        str.appendString("[");
                        str.appendString(this.GetAttributesString());
                        str.appendString("]");
                    }
                }
            }

            prefix = str.buffer.toString();
        }
        return prefix;
    }

    public String GetEndTagString()
    {
        MutableText str = new MutableText();
        this.AppendEndTagString(str);
        return str.buffer.toString();
    }

    /**
     * Depth-first pre-order search below root. Each element child is tested, then its subtree is
     * searched before the next sibling, so for root with children div(p) and p, a search for p
     * returns the p inside div. Root itself is never tested, non-element children are skipped, and
     * null means no match.
     */
    public static otXmlElement GetFirstChildWithName(
        otXmlElement root,
        String name)
    {
        IndexedSequence children = root.GetChildren();

        for (int i = 0; i < children.Length(); i++) {
            otXmlElement child = ComparableObject.asType(children.get(
                i), otXmlElement.class);

            if (child != null) {
                // The reference check is a shortcut. The case-insensitive compare decides, and it
                // also matches two null names.
                if (child.GetName() == name || StringUtils.equalsIgnoreCase(
                    child.GetName(), name)) {
                    return child;
                }
                otXmlElement child2 = GetFirstChildWithName(child, name);

                if (child2 != null) {
                    return child2;
                }
            }
        }
        return null;
    }

    public String GetStartTagString()
    {
        MutableText str = new MutableText();
        this.AppendStartTagString(str);
        return str.buffer.toString();
    }

    /**
     * Concatenates the children's text in document order, recursing through nested elements, so
     * <p>a<b>c</b></p> gives ac. Tags and attributes are not included.
     */
    @Override
    public String GetText()
    {
        MutableText str = new MutableText();

        for (otXmlNode child : (ArrayList<otXmlNode>) this.mChildren.items) {
            String childText = child.GetText();
            str.appendString(childText);
        }
        return str.buffer.toString();
    }

    /**
     * Splits the class attribute on spaces and checks whether one token equals aName as an
     * OtString. For example, class 'note big' yields the tokens note and big. An empty class value
     * gives false.
     */
    public boolean HasClass(
        String aName)
    {
        String classNames = this.GetAttr(ATTRIBUTE_CLASS);
        OtString str = new OtString(classNames);

        if (str.value.length() > 0) {
            ObjectList names = str.splitByChars(" ");
            return names.containsItem(new OtString(aName));
        }
        return false;
    }

    /**
     * SetParent runs first and detaches the node from its current parent, including this element,
     * so moving a child within the same element leaves no duplicate. The successor is matched by
     * identity. When it is null or not a child, the node is appended at the end.
     */
    public void InsertBefore(
        otXmlNode childToInsert, otXmlNode successor)
    {
        childToInsert.SetParent(this);
        if (successor != null) {
            int idx = 0;
            boolean found = false;

            // idx tracks the position, so insertAt places the node just before the successor.
            for (otXmlNode child : (ArrayList<otXmlNode>) this.mChildren.items) {
                if (child == successor) {
                    this.mChildren.insertAt(idx, childToInsert);
                    found = true;
                    break;
                }
                idx++;
            }
            if (found) {
                return;
            }
        }
        this.mChildren.addItem(childToInsert);
    }

    /**
     * True when there are no children or every child is empty or whitespace, recursing through
     * nested elements. Attributes and the tag are ignored, so an img with only a src counts as
     * empty.
     */
    @Override
    public boolean IsEmptyOrWhitespace()
    {
        for (otXmlNode node : (ArrayList<otXmlNode>) this.mChildren.items) {
            if (!node.IsEmptyOrWhitespace()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deep equality requires four things: the same tag name ignoring case; the same number of
     * attributes, with each key of this element present in the other with a matching value; the
     * same number of children; and children equal pairwise in order through their own IsEqual.
     * Parents are not compared.
     */
    @Override
    public boolean IsEqual(
        ComparableObject other)
    {
        otXmlElement otherElement = ComparableObject.asType(other,
                otXmlElement.class);

        if (other == null || otherElement == null) {
            return false;
        }
        if (!IsTagNamed(otherElement.GetName())) {
            return false;
        }
        TypedMap x = this.GetAttributes();
        TypedMap y = otherElement.GetAttributes();

        if (x.map.size() == y.map.size()) {
            for (String key : (Iterable<String>) x) {
                String leftValue = this.GetAttr(key);
                String rightValue = otherElement.GetAttr(key);

                // A null on either side, including a key missing from the other element, makes the
                // elements unequal. Combined with the equal attribute counts, this forces the key
                // sets to match.
                if (leftValue == null || rightValue == null) {
                    return false;
                }
                if (leftValue == rightValue ||
                    StringUtils.equals(leftValue, rightValue)) {
                    continue;
                }
                /* special case for JSON strings; they are compared
                 * structurally, ignoring whitespace and key order */
                if (RegexMatcher.matches(leftValue, "^[\\[{]")) {
                    MutableText l = new MutableText(leftValue);
                    MutableText r = new MutableText(rightValue);
                    OtString leftStr = KeyConverter.convert(l, null);
                    OtString rightStr = KeyConverter.convert(r, null);
                    OtString leftStr2 = KeyConverter.convert(leftStr, null);
                    OtString rightStr2 = KeyConverter.convert(rightStr, null);

                    try {
                        JsonValueNode leftJson = JsonParser.
                                parse(leftStr2.value);
                        JsonValueNode rightJson = JsonParser.
                                parse(rightStr2.value);

                        if ((leftJson != null) && (rightJson != null) &&
                            IsJsonObjectsEqual(leftJson, rightJson)) {
                            continue;
                        }
                    }
                    catch (otException e) {
                    }
                }
                /* end of special case */

                if (leftValue != rightValue &&
                    !StringUtils.equals(leftValue, rightValue)) {
                    // Reached only when the values differ as text and the JSON path did not match
                    // them.
                    return false;
                }
            }
        }
        else {
            return false;
        }
        // Children must agree in count, then each pair at the same index must be equal, so
        // reordered children make the elements unequal.
        IndexedSequence children = otherElement.GetChildren();

        if ((this.mChildren == null && children != null) ||
            (this.mChildren != null && children == null)) {
            return false;
        }
        if (this.mChildren != null && children != null &&
            this.mChildren.items.size() != children.Length()) {
            return false;
        }
        if (this.mChildren != null) {
            for (int n = 0; n < this.mChildren.items.size(); n++) {
                otXmlNode thisChild = (otXmlNode) this.mChildren.get(n);
                otXmlNode otherChild = (otXmlNode) children.get(n);

                if (!thisChild.IsEqual(otherChild)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True for h1 through h6, compared case-insensitively through IsTagNamed.
     */
    public boolean IsHeader()
    {
        return (this.IsTagNamed(TAG_NAME_HEADER_1) ||
            this.IsTagNamed(TAG_NAME_HEADER_2) ||
            this.IsTagNamed(TAG_NAME_HEADER_3) ||
            this.IsTagNamed(TAG_NAME_HEADER_4) ||
            this.IsTagNamed(TAG_NAME_HEADER_5) ||
            this.IsTagNamed(TAG_NAME_HEADER_6));
    }

    /**
     * Searches all descendants by identity, not just direct children, so a grandchild gives true.
     * Passing this element itself gives false.
     */
    public boolean IsParentOf(
        otXmlNode node)
    {
        boolean result = false;

        if (this.mChildren != null) {
            for (otXmlNode child : (ArrayList<otXmlNode>) this.mChildren.items) {
                if (child == node) {
                    result = true;
                    break;
                }
                otXmlElement childAsElement = ComparableObject.asType(child,
                        otXmlElement.class);

                if (childAsElement != null) {
                    result = childAsElement.IsParentOf(node);
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Case-insensitive comparison, so P matches p. Two null names also match through the reference
     * check.
     */
    public boolean IsTagNamed(
        String other)
    {
        return this.mName == other ||
            StringUtils.equalsIgnoreCase(this.mName, other);
    }

    /**
     * Rebuilds the element chain described by a path such as the forIds output of
     * GetDOMPathToThisElement. It pushes html and body first, then one element per top-level
     * slash-separated component in order, so the deepest element is pushed last. For div[id='a']/p
     * the stack holds html, body, div with id a, and p. The pushed elements are not linked as
     * parent and child.
     */
    public static ObjectStack BuildDOMStackFromString(
        String pathString)
    {
        ObjectStack path = new ObjectStack();

        path.push(new otXmlElement(otXmlElement.TAG_NAME_HTML));
        path.push(new otXmlElement(otXmlElement.TAG_NAME_BODY));

        OtString str = new OtString(pathString);
        ObjectList components = str.splitTopLevel('/');

        for (int i = 0; i < components.items.size(); i++) {
            OtString s = (OtString)(components.getItem(i));
            // The first [ and first ] are located. A component with no [, or one starting with [,
            // uses the whole component as the tag name.
            int startBracketPos = s.indexOfChar('[', 0);
            int endBracketPos = s.indexOfChar(']', 0);
            OtString tagNameStr = startBracketPos > 0 ? s.substring(0,
                startBracketPos) : s;
            otXmlElement e = new otXmlElement(tagNameStr.value);

            // Attributes are read only when a ] follows the [. Text after ] is ignored.
            if (startBracketPos > 0 && endBracketPos > startBracketPos) {
                int k = startBracketPos + 1;
                OtString attrString = s.substring(k, endBracketPos);
                ObjectList attrs = attrString.splitTopLevel(' ');

                for (int j = 0; j < attrs.items.size(); j++) {
                    OtString keyValueString = (OtString)(attrs.getItem(j));
                    int equalPos = keyValueString.indexOfChar('=', 0);

                    // Items without =, or with = in first position (an empty key), are skipped.
                    if (equalPos > 0) {
                        OtString keyStr = keyValueString.substring(0,
                            equalPos);

                        // data-block_id is dropped, so rebuilt elements never carry it.
                        if (keyStr.equalsWithCase(ATTRIBUTE_BLOCK_ID, true)) {
                            continue;
                        }

                        OtString valueStr = keyValueString.substring(equalPos +
                            1, keyValueString.value.length());

                        MutableText val = new MutableText(valueStr);

                        // Leading and trailing single and double quotes are stripped, so id='a'
                        // and id="a" both store a, after the KeyConverter.convert step below.
                        val.trimLeading("'\"");
                        val.trimTrailing("'\"");
                        String valString = KeyConverter.convert(val, null).value;
                        e.SetAttr(keyStr.value, valString);
                    }
                }
            }
            path.push(e);
        }
        return path;
    }

    /**
     * Walks root's children in order. Each match is added before its own subtree is searched, so
     * results come out in document pre-order. Matched elements are searched too when recursive, so
     * a div nested in a div yields both. Root itself is never added, and non-element children are
     * skipped.
     */
    public static void _appendChildrenWithName(
        otXmlElement root,
        String name, boolean recursive,
        ObjectList2 target)
    {
        Iterator it = root.GetChildren().iterator();

        while (it.hasNext()) {
            otXmlElement child = ComparableObject.asType((otXmlNode) it.next(),
                    otXmlElement.class);

            if (child == null) {
                continue;
            }
            if (child.IsTagNamed(name)) {
                target.addItem(child);
            }
            if (recursive) {
                _appendChildrenWithName(child, name, recursive, target);
            }
        }
    }

    /**
     * Returns a list of children whose name matches the specified name. Note
     * that the name tag compare is case insensitive.
     *
     * @param name      Name of child tags to match.
     * @param recursive If true, will search all children in heirarchy.
     *
     * @return List of matching children with compatible class type.
     */
    public static IndexedSequence GetChildrenWithName(
        otXmlElement root,
        String name, boolean recursive)
    {
        ObjectList2 result = new ObjectList2(otXmlElement.class);

        otXmlElement._appendChildrenWithName(root, name, recursive, result);
        return result;
    }

    /**
     * Structural JSON equality: objects by key set and values regardless of key order, arrays
     * element by element in order, and other values by toJsonString. Both null are equal; exactly one
     * null is unequal.
     */
    public static boolean IsJsonObjectsEqual(
        JsonValueNode o1,
        JsonValueNode o2)
    {
        if (o1 != null && o2 == null || o1 == null && o2 != null) {
            return false;
        }
        if (o1 == null && o2 ==
            null) {
            /* both null, so equal */
            return true;
        }

        JsonObjectWrapper jo1 = ComparableObject.asType(o1,
                JsonObjectWrapper.class);
        JsonObjectWrapper jo2 = ComparableObject.asType(o2,
                JsonObjectWrapper.class);
        boolean equ = true;
        /* true while neither value has been compared as object or array */
        boolean both_null = false;

        // When both are objects, each key of o1 must exist in o2 with an equal value. With equal
        // key counts, this forces the key sets to match. The loop stops at the first mismatch.
        if (jo1 != null && jo2 != null) {
            /* if same number of keys */
            ObjectList ks1 = jo1.keys();
            ObjectList ks2 = jo2.keys();

            if (ks1.items.size() != ks2.items.size()) {
                equ = false;
            }
            else {
                int i = 0;

                while (equ && i < ks1.items.size()) {
                    OtString k1 = ((OtString)ks1.getItem(i));
                    JsonValueNode value1 = jo1.getValue(k1.value);
                    JsonValueNode value2 = jo2.getValue(k1.value);

                    if (value1 == null || value2 == null) {
                        equ = false;
                    }
                    else {
                        equ &= IsJsonObjectsEqual(value1, value2);
                    }
                    i++;
                }
            }
        }
        else if (jo1 == null && jo2 ==
            null) {
            both_null = true;
        }
        else {
            equ = false;
        }
        // Returns here when both were compared as objects or only one was an object. The check
        // goes on to arrays only when neither is an object.
        if (!equ || !both_null) {
            return equ;
        }

        JsonArrayList arr1 = ComparableObject.asType(o1, JsonArrayList.class);
        JsonArrayList arr2 = ComparableObject.asType(o2, JsonArrayList.class);

        // When both are arrays, lengths must match and elements must be equal pairwise in order,
        // so [1,2] and [2,1] differ. Clearing both_null makes the next check return this result.
        if (arr1 != null && arr2 != null) {
            both_null = false;

            JSONArray ks1 = arr1.array;
            JSONArray ks2 = arr2.array;

            if (ks1.length() != ks2.length()) {
                equ = false;
            }
            else {
                int i = 0;

                while (equ && i < ks1.length()) {
                    long k1 = i;
                    JsonValueNode value1 = arr1.getValueAt(k1);
                    JsonValueNode value2 = arr2.getValueAt(k1);

                    equ &= IsJsonObjectsEqual(value1, value2);
                    i++;
                }
            }
        }
        else if (arr1 != null || arr2 != null) {
            // An array compared with a non-array is unequal.
            equ = false;
        }
        if (!equ || !both_null) {
            return equ;
        }

        // Values that are neither objects nor arrays are compared by their JSON text. Two null
        // texts count as equal, and one null text as unequal.
        String s1 = o1.toJsonString(), s2 = o2.toJsonString();

        if (s1 == null || s2 == null) {
            return s1 == null && s2 == null;
        }
        else {
            equ &= s1 == s2 ||
                StringUtils.equals(s1, s2);
        }
        return equ;
    }

    /**
     * Serializes a subtree recursively. Text nodes are escaped with StringUtil.escapeXml. Elements
     * become start tag, then children, then end tag. CDATA nodes are wrapped in <![CDATA[...]]>
     * without escaping. Any other node type gives an empty string.
     */
    public static String OuterXml(
        otXmlNode node)
    {
        otXmlTextNode text = ComparableObject.asType(node, otXmlTextNode.class);

        if (text != null) {
            return StringUtil.escapeXml(text.GetText());
        }

        otXmlElement el = ComparableObject.asType(node, otXmlElement.class);

        if (el != null) {
            MutableText buf = new MutableText();

            el.AppendStartTagString(buf);

            IndexedSequence children = el.GetChildren();
            int sz = children.Length();

            for (int i = 0; i < sz; i++) {
                otXmlNode child = ((otXmlNode)children.get(i));

                buf.appendString(OuterXml(child));
            }
            el.AppendEndTagString(buf);
            return buf.buffer.toString();
        }
        otXmlCDataNode cdata = ComparableObject.asType(node,
                otXmlCDataNode.class);

        if (cdata != null) {
            return String.format("<![CDATA[%1$s]]>", cdata.GetText());
        }
        return "";
    }

    /**
     * Produces the same markup as OuterXml but writes it piece by piece to the file as UTF-8
     * instead of building it in memory. Other node types write nothing.
     */
    public static void WriteToFile(
        otXmlNode node,
        AbstractFile file)
    {
        otXmlTextNode text = ComparableObject.asType(node, otXmlTextNode.class);

        if (text != null) {
            String s = StringUtil.escapeXml(text.GetText());
            file.otWriteStringAsUTF8(s);
            return;
        }
        otXmlElement el = ComparableObject.asType(node, otXmlElement.class);

        if (el != null) {
            String str = el.GetStartTagString();
            file.otWriteStringAsUTF8(str);

            IndexedSequence children = el.GetChildren();
            int sz = children.Length();

            for (int i = 0; i < sz; i++) {
                otXmlNode child = ((otXmlNode)children.get(i));

                WriteToFile(child, file);
            }
            str = el.GetEndTagString();
            file.otWriteStringAsUTF8(str);
            return;
        }
        otXmlCDataNode cdata = ComparableObject.asType(node,
                otXmlCDataNode.class);

        if (cdata != null) {
            String str = String.format("<![CDATA[%1$s]]>", cdata.GetText());
            file.otWriteStringAsUTF8(str);
        }
    }

    /**
     * Removes the first occurrence of child by identity, then clears the child's parent even if
     * the child was not found. The SetParent(null) call re-enters Remove on this element once,
     * finds nothing left, and stops because SetParent has already cleared the link.
     */
    public void Remove(
        otXmlNode child)
    {
        int i = 0;
        boolean found = false;

        for (otXmlNode n : (ArrayList<otXmlNode>) this.mChildren.items) {
            if (n == child) {
                found = true;
                break;
            }
            i++;
        }
        if (found) {
            this.mChildren.removeAt(i);
        }
        child.SetParent(null);
    }

    public void RemoveAllChildren()
    {
        this.mChildren.Clear();
    }

    public void RemoveAttr(
        String key)
    {
        this.mAttributes.remove(key);
    }

    /**
     * Writes into mAttributes, which may be the map passed to the constructor.
     */
    public void SetAttr(
        String key,
        String value)
    {
        this.mAttributes.put(key, value);
    }
}
