/*
 * Models a parsed publication package: a manifest of MediaDescriptor items keyed by id, an ordered
 * spine of TreeNode references, and extra resources. Item labels serve as hrefs and are resolved
 * against basePath into absolute paths, which the lookup methods compare with normalized input
 * paths. getSpineContent maps a path to its spine node by way of the manifest, caching results per
 * item id under lock.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Publication extends BaseRecord {

    public BookMetadata owner;
    public final ObjectArray spine;
    public final TypedMap items;
    public final TypedMap resources;
    /**
     * Cache of manifest id to spine node, filled by getSpineContent and touched only while holding
     * lock.
     */
    public final TypedMap itemCache;
    /**
     * Path of the package document; resolveItemPath keeps everything up to its last slash as the
     * directory for relative hrefs.
     */
    public String basePath;
    public final Object lock = new Object();

    public Publication(BookMetadata owner, TypedMap items, ObjectArray spine, TypedMap resources) {
        this.owner = owner;
        this.items = items;
        this.spine = spine;
        this.resources = resources;
        this.itemCache = new TypedMap(TreeNode.class);
    }

    public final ObjectArray findItemsMatching(String match)
    {
        TypedMap inputItems = this.getItems();
        if (inputItems == null) {
            return null;
        }

        ObjectList2 outputItems = new ObjectList2(MediaDescriptor.class);
        // The pattern is compiled once per call and applied with find, so it matches anywhere in
        // the label; for example \.css$ matches styles/main.css.
        Pattern regex = Pattern.compile(match);

        Iterable<String> mediaKeys = inputItems;
        for (String id : mediaKeys) {
            MediaDescriptor item = (MediaDescriptor)inputItems.getValue(id);
            Matcher m = regex.matcher(item.getLabel());
            boolean isMatch = m.find();
            if (isMatch) {
                outputItems.addItem(item);
            }
        }

        return outputItems.toTypedList();
    }

    public TypedMap getResources() { return this.resources; }

    public TypedMap getItems() { return this.items; }

    public MediaDescriptor getItem(String id) {
        MediaDescriptor item = null;
        if (this.items != null) {
            item = (MediaDescriptor)items.getValue(id);
        }
        return item;
    }

    public final BookMetadata getOwner() { return (BookMetadata)this.owner; }

    public ObjectArray getSpine() { return this.spine; }

    public TreeNode getSpineItem(long index) {
        // Any out-of-range index, negative ones included, yields null instead of throwing; the
        // cast to int happens only after the range check.
        if (this.spine == null || index < 0 || index >= this.spine.length) {
            return null;
        }

        return (TreeNode)this.spine.elements[(int) index];
    }

    public int getSpineCount()
    {
        if (this.spine == null) {
            return 0;
        }

        return this.spine.length;
    }

    public ObjectList2 findItemsByFilter(ActionDispatcher predicate)
    {
        TypedMap inputItems = this.getItems();
        ObjectList2 outputItems = new ObjectList2(MediaDescriptor.class);

        // Unlike findItemsMatching, a publication with no items yields an empty list rather than
        // null.
        if (inputItems != null) {

            ArrayIterable mediaKeys = inputItems.keys();
            int length = mediaKeys.items.length;

            for (int i = 0; i < length; i += 1) {
                String id = (String)mediaKeys.items[i];
                MediaDescriptor item = (MediaDescriptor)inputItems.getValue(id);
                // The predicate sees the item's id, label and media type and alone decides whether
                // the item is kept.
                if (predicate.acceptStylesheet(item.GetIdentifier(), item.getLabel(), item.GetMediaType())) {
                    outputItems.addItem(item);
                }
            }
        }

        return outputItems;
    }

    public final MediaDescriptor findItemByPath(String href)
    {
        TypedMap items = this.getItems();
        Iterable<String> mediaKeys = items;

        for (String id : mediaKeys) {
            MediaDescriptor item = (MediaDescriptor)items.getValue(id);
            // The item's resolved absolute path is compared, not its raw label, so href must be in
            // that absolute form, e.g. /OEBPS/text/ch1.xhtml.
            String itemHref = this.resolveItemPath(item);
            OtString leftPath = StringUtil.normalize(itemHref);
            if (leftPath.equalsWithCase(href, false)) {
                return item;
            }
        }

        return null;
    }

    public final String resolveItemPath(MediaDescriptor item)
    {
        if (item == null) {
            return null;
        }

        String href = item.getLabel();
        if (href == null) {
            return null;
        }

        if (href.length() == 0) {
            return null;
        }

        // A label starting with '/' is already absolute and is returned unchanged.
        if (href.charAt(0) == '/') {
            return href;
        }

        MutableText temp = new MutableText("/");
        OtString parentPath = new OtString(this.basePath);
        // With basePath OEBPS/content.opf and label text/ch1.xhtml the result is
        // /OEBPS/text/ch1.xhtml; if basePath holds no slash, lastIndexOf gives -1, the prefix is
        // empty and the result is /text/ch1.xhtml.
        int lastForwardSlash = parentPath.value.lastIndexOf('/');

        temp.appendOTString(parentPath.substring(0, lastForwardSlash + 1));
        temp.appendString(href);

        String result = temp.buffer.toString();
        return result;
    }

    public final String resolveSpineItemPath(TreeNode itemref)
    {
        MediaDescriptor item = null;
        if (itemref != null) {
            // A null itemref or an id missing from the manifest leaves item null, which
            // resolveItemPath turns into null.
            item = this.getItem(itemref.getId());
        }

        return this.resolveItemPath(item);
    }

    public final String resolveHref(String href0)
    {
        OtString leftPath = new OtString(href0);
        // Drops any fragment, so ch1.xhtml#p3 is matched as ch1.xhtml.
        long pos = leftPath.indexOfChar('#', 0);

        if (pos >= 0) {
            leftPath = leftPath.substring(0, leftPath.indexOfChar('#', 0));
        }

        TypedMap items = this.getItems();
        Iterable<String> mediaKeys = items;

        for (String id : mediaKeys) {
            MediaDescriptor item = (MediaDescriptor)items.getValue(id);
            String itemHref = item.getLabel();
            OtString rightPath = StringUtil.normalize(itemHref);
            // Here the stripped href is compared with the normalized raw label, unlike
            // findItemByPath, and the match is returned in resolved absolute form.
            if (leftPath.equalsWithCase(rightPath.value.toString(), false)) {
                return this.resolveItemPath(item);
            }
        }

        return null;
    }

    public final TreeNode getSpineContent(String href)
    {
        // Find the spine item whose manifest entry matches the href
        MediaDescriptor item = this.findItemByPath(href);
        if (item == null) {
            return null;
        }

        TreeNode node0 = null;
        String id = item.GetIdentifier();

        // Cache lookup, spine scan and cache store all happen under one lock, so concurrent
        // callers see a consistent cache.
        synchronized(this.lock) {
            node0 = (TreeNode)this.itemCache.getValue(id);

            if (node0 == null) {

                Iterator<TreeNode> spineNodes = this.getSpine().iterator();
                while (spineNodes.hasNext()) {
                    TreeNode node = (TreeNode) spineNodes.next();
                    String idref = node.getId();
                    // The identity test catches the common case quickly; StringUtils.equals then
                    // compares content and treats two nulls as equal.
                    if (id == idref || StringUtils.equals(id, idref)) {
                        node0 = node;
                        break;
                    }
                }
                // Add an entry to the spine item cache
                itemCache.put(id, node0);
            }
        }

        return node0;
    }

}
