/*
 * Turns one XML product element into a product record and answers download-progress questions
 * about it. The XML constructor walks the element's direct children once. It fills scalar fields
 * and appends Author, PublisherRecord, LibraryCategory and DocumentDownloadItem objects to
 * ElementLists that stay null until their first entry. getDominantType, getCompletionPercent,
 * getTotalSize and getDownloadedSize loop over files, reading each item's state and byte counts.
 * resolveBook marks every file with state 1, moves coverImage files to the front and attaches a
 * BookCover, while GetHash and IsEqual rest on primaryProductId alone.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class BookProduct extends BaseRecord
{
    /**
     * Cover set by resolveBook. While it is non-null, later resolveBook calls skip the cover
     * lookup and only call getImage on it.
     */
    public BookCover bookRecord;
    /**
     * Read from the violationPolicy child of a drm element; stays 0 when there is none.
     */
    public int violationPolicy;
    /**
     * Read from the status child of drm/authorizedInstall; stays 0 when absent.
     */
    public int authorizedInstallStatus;
    /**
     * Starts at 0. The XML constructor sets 1, 2 or 7 for the texts eText, audio and video, and
     * resets it to 0 for any other documentType text.
     */
    public int documentType;

    /**
     * Returned by getTitle; when several name children appear, the last one wins.
     */
    public OtString title;
    /**
     * Author records; null until the first author passes the id and lastName checks.
     */
    public ElementList authors;
    /**
     * Publisher records from publisher children; null until the first one qualifies.
     */
    public ElementList publishers;
    public ElementList resourceTypeFlags;
    /**
     * Identity of the product. GetHash returns it and IsEqual compares it. resolveBook uses it to
     * find the library copy and to request a generic cover.
     */
    public long primaryProductId;
    public long containingProductId;
    /**
     * Taken from an identifier child that begins with template_id:, otherwise left at 0.
     */
    public long templateId;
    public OtString abbreviatedName;
    /**
     * Built from a timeLimited child; null when the product has none.
     */
    public StoreInfoSyncer timeLimit;
    public int trialPeriod;
    public int maxDevices;
    /**
     * DocumentDownloadItem entries, one per file element, in document order until resolveBook
     * moves coverImage items to the front.
     */
    public ElementList files;
    /**
     * LibraryCategory records. resolveBook sorts this list in place and uses its first entry to
     * choose a generic cover.
     */
    public ElementList categories;

    /**
     * Starts the three int fields at 0 and the title as an empty OtString.
     */
    public BookProduct()
    {
        this.violationPolicy = 0;
        this.authorizedInstallStatus = 0;
        this.documentType = 0;
        this.title = new OtString("");
        new OtString("");
    }

    /**
     * Matches each direct child by tag and skips any unmatched tag. A repeated scalar tag
     * overwrites the earlier value. Repeated files, authors, categories or publisher tags keep
     * appending to the same lists. Fields with no matching child keep their defaults, such as 0
     * for the ids.
     */
    public BookProduct(otXmlElement nodeProduct)
    {
        this();
        // The no-argument constructor set title to an empty OtString. It is nulled here, so a
        // product with no "name" element ends with a null title.
        this.title = null;
        this.authors = null;
        this.publishers = null;
        Iterator iterator = nodeProduct.GetChildren().iterator();
        while (iterator.hasNext())
        {
            // A child that asType does not return as an element fails the null check and is
            // skipped.
            otXmlElement element = BaseRecord.asType((otXmlNode)iterator.next(), otXmlElement.class);
            if (element != null)
            {
                element.GetName();
                if (element.IsTagNamed("primaryProductId"))
                {
                    String elementText = element.GetText();
                    this.primaryProductId = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                }
                else if (element.IsTagNamed("containingProductId"))
                {
                    String elementText = element.GetText();
                    this.containingProductId = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                }
                else if (element.IsTagNamed("identifier"))
                {
                    String elementText = element.GetText();
                    OtString identifier = new OtString(elementText);
                    // The prefix test ignores case. The text after the 12-character prefix
                    // template_id: is parsed, so for template_id:42 the substring "42" is passed
                    // to parseLeadingLong.
                    if (identifier.startsWithIgnoreCase("template_id:"))
                    {
                        int startIndex = 12;
                        OtString subStr = identifier.substring(startIndex, identifier.value.length());
                        this.templateId = FormatUtils.parseLeadingLong(subStr.value);
                    }
                }
                else if (element.IsTagNamed("documentType"))
                {
                    String elementText = element.GetText();
                    // Each text test tries reference equality, then a case-insensitive match, and
                    // on a match continue moves to the next child. Text matching none of the
                    // three, null included, falls through and resets documentType to 0, so the
                    // last documentType child decides.
                    if (elementText == "eText"
                            || StringUtils.equalsIgnoreCase(elementText, "eText"))
                    {
                        this.documentType = 1;
                        continue;
                    }
                    if (elementText == "audio"
                            || StringUtils.equalsIgnoreCase(elementText, "audio"))
                    {
                        this.documentType = 2;
                        continue;
                    }

                    if (elementText == "video"
                            || StringUtils.equalsIgnoreCase(elementText, "video"))
                    {
                        this.documentType = 7;
                        continue;
                    }

                    this.documentType = 0;
                }
                else if (element.IsTagNamed("visibility"))
                {
                    String elementText = element.GetText();
                    if (elementText == "hidden"
                            || StringUtils.equals(elementText, "hidden"))
                    {
                    }
                }
                else if (element.IsTagNamed("name"))
                {
                    String elementText = element.GetText();
                    this.title = null;
                    this.title = new OtString(elementText);
                }
                else if (element.IsTagNamed("abbrName"))
                {
                    String elementText = element.GetText();
                    this.abbreviatedName = null;
                    // abbreviatedName stays null unless an abbrName child exists; the last one
                    // wins.
                    this.abbreviatedName = new OtString(elementText);
                }
                else if (element.IsTagNamed("resourceTypeFlags"))
                {
                    String elementText = element.GetText();
                    this.resourceTypeFlags = null;
                    String stringElementText = elementText;
                    // Each resourceTypeFlags child replaces the list with its text passed through
                    // splitByChar on '|'.
                    this.resourceTypeFlags = new OtString(stringElementText).splitByChar('|');
                }
                else if (element.IsTagNamed("timeLimited"))
                {
                    Iterator timeLimitedIterator = element.GetChildren().iterator();
                    // isTrial and expires are local to this timeLimited element. StoreInfoSyncer
                    // is built only after its children run out.
                    boolean isTrial = false;
                    CalendarDate expires = null;
                    while (true)
                    {
                        if (!timeLimitedIterator.hasNext())
                        {
                            // Reached when the children are exhausted. expires is null when no
                            // expires child carried anything other than never.
                            this.timeLimit = new StoreInfoSyncer(expires, isTrial);
                            break;
                        }
                        otXmlElement timeLimitedElement = BaseRecord.asType((otXmlNode)timeLimitedIterator.next(), otXmlElement.class);
                        if (timeLimitedElement != null)
                        {
                            if (timeLimitedElement.IsTagNamed("expires"))
                            {
                                String elementText = timeLimitedElement.GetText();
                                if (elementText == "never"
                                        || StringUtils.equals(elementText, "never"))
                                {
                                    // "never" keeps the expiry found so far
                                    continue;
                                }
                                expires = new CalendarDate(elementText);
                            }
                            else if (timeLimitedElement.IsTagNamed("type"))
                            {
                                // Only the exact text trial marks the limit as a trial. Any other
                                // type text clears it, so the last type child decides.
                                if (timeLimitedElement.GetText() == "trial"
                                        || StringUtils.equals(timeLimitedElement.GetText(), "trial"))
                                {
                                    isTrial = true;
                                    continue;
                                }
                                isTrial = false;
                            }
                        }
                    }
                }
                else if (element.IsTagNamed("drm"))
                {
                    // Reads maxDevices, violationPolicy and trialPeriod from direct children, and
                    // status from the children of authorizedInstall. Names here are compared with
                    // StringUtils.equals rather than IsTagNamed, and unmatched names are ignored.
                    Iterator iterator2 = element.GetChildren().iterator();
                    while (iterator2.hasNext())
                    {
                        otXmlElement element2 = BaseRecord.asType((otXmlNode)iterator2.next(), otXmlElement.class);
                        if (element2 != null)
                        {
                            String elementName2 = element2.GetName();
                            if (elementName2 == "maxDevices"
                                    || StringUtils.equals(elementName2, "maxDevices"))
                            {
                                String elementText = element2.GetText();
                                this.maxDevices = new OtString(elementText).toInt();
                            }
                            else if (elementName2 == "violationPolicy"
                                    || StringUtils.equals(elementName2, "violationPolicy"))
                            {
                                String elementText = element2.GetText();
                                this.violationPolicy = new OtString(elementText).toInt();
                            }
                            else if (elementName2 == "trialPeriod"
                                    || StringUtils.equals(elementName2, "trialPeriod"))
                            {
                                String elementText = element2.GetText();
                                this.trialPeriod = new OtString(elementText).toInt();
                            }
                            else if (elementName2 == "authorizedInstall"
                                    || StringUtils.equals(elementName2, "authorizedInstall"))
                            {
                                Iterator iterator5 = element2.GetChildren().iterator();
                                while (iterator5.hasNext())
                                {
                                    otXmlElement element5 = BaseRecord.asType((otXmlNode)iterator5.next(), otXmlElement.class);
                                    if (element5 != null)
                                    {
                                        String elementName5 = element5.GetName();
                                        if (elementName5 == "status"
                                                || StringUtils.equals(elementName5, "status"))
                                        {
                                            String elementText = element5.GetText();
                                            this.authorizedInstallStatus = new OtString(elementText).toInt();
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                else if (element.IsTagNamed("files"))
                {
                    Iterator iterator3 = element.GetChildren().iterator();
                    while (iterator3.hasNext())
                    {
                        otXmlElement element3 = BaseRecord.asType((otXmlNode)iterator3.next(), otXmlElement.class);
                        // Only children named exactly file become download items. Each produces
                        // one item, which is appended even when none of its subelements match.
                        if ((element3 != null) &&
                                (element3.GetName() == "file"
                                        || StringUtils.equals(element3.GetName(), "file")))
                        {
                            // Subelements may come in any order, and a later duplicate overwrites
                            // an earlier one, except that an empty href is ignored.
                            DocumentDownloadItem downloadItem = new DocumentDownloadItem();
                            Iterator iterator4 = element3.GetChildren().iterator();
                            while (iterator4.hasNext())
                            {
                                otXmlElement element4 = BaseRecord.asType((otXmlNode)iterator4.next(), otXmlElement.class);
                                if (element4 != null)
                                {
                                    if (element4.IsTagNamed("type"))
                                    {
                                        // The type text becomes the manifest path. It later drives
                                        // the readingPlanTemplate directory choice below and the
                                        // coverImage ordering in resolveBook.
                                        downloadItem.manifestPath = null;
                                        downloadItem.manifestPath = new OtString(element4.GetText());
                                    }
                                    else if (element4.IsTagNamed("fileId"))
                                    {
                                        String elementText = element4.GetText();
                                        int fileId = new OtString(elementText).toInt();
                                    }
                                    else if (element4.IsTagNamed("filename"))
                                    {
                                        // The filename text goes to contentPath, while href below
                                        // fills fileName.
                                        downloadItem.contentPath = null;
                                        downloadItem.contentPath = new OtString(element4.GetText());
                                    }
                                    else if (element4.IsTagNamed("href"))
                                    {
                                        String elementText = element4.GetText();
                                        OtString fileHref = new OtString(elementText);
                                        // An empty href leaves any earlier fileName in place.
                                        if (fileHref.value.length() > 0)
                                        {
                                            downloadItem.fileName = fileHref.value;
                                        }
                                    }
                                    else if (element4.IsTagNamed("size"))
                                    {
                                        String elementText = element4.GetText();
                                        // size feeds totalBytes, which getTotalSize sums and
                                        // getDownloadedSize counts for items in state 3.
                                        downloadItem.totalBytes = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                                    }
                                    else if (element4.IsTagNamed("primaryProductId"))
                                    {
                                        String elementText = element4.GetText();
                                        downloadItem.productId = new OtString(elementText).toInt();
                                    }
                                    else if (element4.IsTagNamed("planTemplateId"))
                                    {
                                        String elementText = element4.GetText();
                                        int planTemplateId = new OtString(elementText).toInt();
                                    }
                                    else if (element4.IsTagNamed("userId"))
                                    {
                                        String elementText = element4.GetText();
                                        OtString charArrUserId = new OtString(elementText);
                                        // A non-empty userId gives the item a per-customer folder
                                        // under the book data store. userId 42 formats as
                                        // customer_42, which is fetched or created through
                                        // getOrCreateDirectory with the argument 3.
                                        if (!StringUtil.isNullOrEmpty(charArrUserId))
                                        {
                                            long userId = FormatUtils.parseLeadingLong(charArrUserId.value);
                                            StorageFolder dataStore = AppServices.getBookData();
                                            Object[] userIdObjectArr = new Object[]{userId};
                                            OtString formattedUserId = OtString.format("customer_%1$d", userIdObjectArr);
                                            downloadItem.directory = null;
                                            downloadItem.directory = ((FileDirectory) dataStore).getOrCreateDirectory(3, formattedUserId.value);
                                        }
                                    }
                                    else if (element4.IsTagNamed("httpMethod"))
                                    {
                                        // The httpMethod text is stored in displayName.
                                        downloadItem.displayName = new OtString(element4.GetText());
                                    }
                                }
                            }
                            // Checked only after every subelement is read. A readingPlanTemplate
                            // type therefore replaces any customer directory, wherever userId
                            // appeared in the element.
                            OtString downloadItemManifestPathEl = downloadItem.manifestPath;
                            if (downloadItemManifestPathEl != null)
                            {
                                if (downloadItemManifestPathEl.equalsWithCase("readingPlanTemplate", true))
                                {
                                    downloadItem.directory = null;
                                    downloadItem.directory = AppServices.getAppData().GetTemporaryFolder();
                                }
                            }
                            // files stays null until the first file element. isValid and the size
                            // methods treat null as having no files.
                            if (this.files == null)
                            {
                                this.files = new ElementList();
                            }
                            this.files.add(downloadItem);
                        }
                    }
                }
                else
                {
                    boolean isElementTagNamedAuthors = element.IsTagNamed("authors");
                    long authorId = -1L;
                    if (isElementTagNamedAuthors)
                    {
                        Iterator iterator6 = element.GetChildren().iterator();
                        while (iterator6.hasNext())
                        {
                            otXmlElement element6 = BaseRecord.asType((otXmlNode)iterator6.next(), otXmlElement.class);
                            if ((element6 != null) &&
                                    (element6.GetName() == "author"
                                            || StringUtils.equals(element6.GetName(), "author")))
                            {
                                Iterator iterator7 = element6.GetChildren().iterator();
                                OtString firstName = null;
                                OtString lastName = null;
                                // Reset for every author so an id never carries over from the
                                // previous author.
                                authorId = -1L;
                                while (iterator7.hasNext())
                                {
                                    otXmlElement element7 = BaseRecord.asType((otXmlNode)iterator7.next(), otXmlElement.class);
                                    if (element7 != null)
                                    {
                                        String elementName7 = element7.GetName();
                                        if (elementName7 == "id" ||
                                                StringUtils.equals(elementName7, "id"))
                                        {
                                            String elementText = element7.GetText();
                                            authorId = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                                        }
                                        else if (elementName7 == "firstName" ||
                                                StringUtils.equals(elementName7, "firstName"))
                                        {
                                            String elementText = element7.GetText();
                                            firstName = new OtString(elementText);
                                        }
                                        else if (elementName7 == "lastName" ||
                                                StringUtils.equals(elementName7, "lastName"))
                                        {
                                            String elementText = element7.GetText();
                                            lastName = new OtString(elementText);
                                        }
                                    }
                                }
                                // An author is kept only with a positive id and a lastName;
                                // firstName is optional. An author with id 0, a missing id (still
                                // -1) or no lastName is dropped without notice.
                                if (authorId > 0)
                                {
                                    if (lastName != null)
                                    {
                                        ManagedDataObject authorObjectRecord = new Author();
                                        authorObjectRecord.SetObjectIdForUnmanagedObject(authorId);
                                        authorObjectRecord.putStringAtColumnNamed("last_name", lastName);
                                        if (firstName != null)
                                        {
                                            authorObjectRecord.putStringAtColumnNamed("first_name", firstName);
                                        }

                                        if (this.authors == null)
                                        {
                                            this.authors = new ElementList();
                                        }
                                        this.authors.add(authorObjectRecord);
                                    }
                                }
                            }
                        }
                    }
                    else if (element.IsTagNamed("categories"))
                    {
                        Iterator iterator8 = element.GetChildren().iterator();
                        while (iterator8.hasNext())
                        {
                            otXmlElement element8 = BaseRecord.asType((otXmlNode)iterator8.next(), otXmlElement.class);
                            if ((element8 != null) &&
                                    (element8.GetName() == "category"
                                            || StringUtils.equals(element8.GetName(), "category")))
                            {
                                Iterator iterator9 = element8.GetChildren().iterator();
                                OtString categoryName = null;
                                // Reset per category, so a category without storeId stays at -1
                                // and is dropped.
                                long categoryId = -1L;
                                while (iterator9.hasNext())
                                {
                                    otXmlElement element9 = BaseRecord.asType((otXmlNode)iterator9.next(), otXmlElement.class);
                                    if (element9 != null)
                                    {
                                        String elementName9 = element9.GetName();
                                        if (element9.IsTagNamed("storeId"))
                                        {
                                            String elementText = element9.GetText();
                                            categoryId = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                                        }
                                        else if (element9.IsTagNamed("name"))
                                        {
                                            String elementText = element9.GetText();
                                            categoryName = new OtString(elementText);
                                        }
                                    }
                                }
                                // A category needs a positive storeId and a name; the rest are
                                // dropped.
                                if (categoryId > 0)
                                {
                                    if (categoryName != null)
                                    {
                                        LibraryCategory categoryRecord = new LibraryCategory();
                                        categoryRecord.SetObjectIdForUnmanagedObject(categoryId);
                                        boolean titleMatches = false;
                                        // The new record's displayName is compared with the XML
                                        // name, ignoring case. When displayName is null or
                                        // differs, the name is written to the title column and to
                                        // displayName.
                                        OtString categoryObjectFullDisplayName = categoryRecord.displayName;
                                        if (categoryObjectFullDisplayName != null)
                                        {
                                            titleMatches = categoryObjectFullDisplayName.equalsIgnoreCase(categoryName);
                                        }
                                        if (!titleMatches)
                                        {
                                            categoryRecord.putStringAtColumnNamed("title", categoryName);
                                            categoryRecord.displayName = categoryName;
                                        }

                                        if (this.categories == null)
                                        {
                                            this.categories = new ElementList();
                                        }
                                        this.categories.add(categoryRecord);
                                    }
                                }
                            }
                        }
                    }
                    else if (element.IsTagNamed("publisher"))
                    {
                        Iterator iterator10 = element.GetChildren().iterator();
                        // Unlike authors and categories, a publisher element describes one
                        // publisher directly. If name or id repeats among its children, the last
                        // one wins.
                        OtString publisherName = null;
                        long objectId = -1L;
                        while (iterator10.hasNext())
                        {
                            otXmlElement element10 = BaseRecord.asType((otXmlNode)iterator10.next(), otXmlElement.class);
                            if (element10 != null)
                            {
                                String elementName10 = element10.GetName();
                                if (element10.IsTagNamed("name"))
                                {
                                    String elementText = element10.GetText();
                                    publisherName = new OtString(elementText);
                                }
                                else if (element10.IsTagNamed("id"))
                                {
                                    String elementText = element10.GetText();
                                    objectId = FormatUtils.parseLeadingLong(new OtString(elementText).value);
                                }
                            }
                        }
                        // Kept only with a positive id and a name, so each publisher element adds
                        // at most one record to publishers.
                        if (objectId > 0)
                        {
                            if (publisherName != null)
                            {
                                ManagedDataObject pubRec = new PublisherRecord();
                                pubRec.SetObjectIdForUnmanagedObject(objectId);
                                pubRec.putStringAtColumnNamed("name", publisherName);
                                if (this.publishers == null)
                                {
                                    this.publishers = new ElementList();
                                }
                                this.publishers.add(pubRec);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collapses the file states into one by priority. Any state 2 returns 2 at once. Otherwise,
     * when no file is in state 1, state 4 beats 5, which beats 3; then 1 if any file has it; else
     * 0. Other states and null items are ignored. Example: states {1, 4} give 1, {4, 5} give 4,
     * and no files give 0.
     */
    public final int getDominantType ()
    {
        boolean containsDownloaded, containsError, containsPaused, containsReady, containsDownloading;

        ObjectList fileList = this.files;
        if (fileList != null && fileList.items.size() > 0)
        {
            int count = fileList.items.size();
            containsDownloaded = false;
            containsError = false;
            containsPaused = false;
            containsReady = false;
            containsDownloading = false;
            for (int i = 0 ; i < count; i++)
            {
                DocumentDownloadItem download = (DocumentDownloadItem)this.files.getItem(i);
                if (download != null)
                {
                    int state = download.getState();
                    if (state == 2)
                    {
                        containsDownloading = true;
                        // The scan stops early because one state 2 file fixes the result whatever
                        // the remaining files hold.
                        break;
                    }
                    switch(state)
                    {
                        case 1:
                            containsDownloaded = true;
                            break;
                        case 3:
                            containsReady = true;
                            break;
                        case 4:
                            containsPaused = true;
                            break;
                        case 5:
                            containsError = true;
                            break;
                    };
                }
            }
        }
        else
        {
            containsDownloaded = false;
            containsError = false;
            containsPaused = false;
            containsReady = false;
            containsDownloading = false;
        }
        if (containsDownloading != false)
        {
            return 2;
        }
        // Each of these three checks needs no file in state 1, so a single state 1 file makes the
        // result 1 unless some file is in state 2.
        if (containsPaused != false && containsDownloaded == false)
        {
            return 4;
        }
        if (containsError != false && containsDownloaded == false)
        {
            return 5;
        }
        if (containsReady != false && containsDownloaded == false)
        {
            return 3;
        }
        if (containsDownloaded != false)
        {
            return 1;
        }
        return 0;
    }

    /**
     * Returns a truncated percentage. It is 100 when every non-null file is in state 3 or there
     * are no files. It is the downloaded-to-total byte ratio when some file is in state 2, and 0
     * when files are unfinished but none is in state 2. Example: getDownloadedSize 250 and
     * getTotalSize 1000 give 25.
     */
    public final int getCompletionPercent ()
    {
        boolean theyYouDone = true;
        boolean containsDownloadingOrPaused = false;
        long totalSize = getTotalSize();
        double downloadedSize = (double) getDownloadedSize();

        ObjectList fileList = this.files;
        if (fileList != null && fileList.items.size() > 0)
        {
            int count = fileList.items.size();
            for (int i = 0 ; i < count; i++)
            {
                DocumentDownloadItem download = (DocumentDownloadItem)this.files.getItem(i);
                if (download != null)
                {
                    int state = download.getState();

                    // State 2 sets the progress flag, and through the default case below it also
                    // marks the files as not all done.
                    if (state == 2)
                    {
                        containsDownloadingOrPaused = true;
                    }
                    // Only state 3 keeps theyYouDone true; every other state clears it.
                    switch(state)
                    {
                        case 3:
                            break;
                        case 0:
                        case 1:
                        case 4:
                        case 5:
                        default:
                            theyYouDone = false;
                            break;
                    }
                }
            }
        }

        double result = 0;
        if ((theyYouDone == false) && (containsDownloadingOrPaused != false))
        {
            result = downloadedSize / totalSize;
        }
        else if (theyYouDone != false)
        {
            result = 1;
        }
        // The int cast truncates, so a ratio of 0.999 becomes 99, not 100.
        return (int)(result * 100);
    }

    public final OtString getTitle ()
    {
        return this.title;
    }

    /**
     * Sums getTotalBytes over every file item regardless of state. Items that asType does not
     * return as DocumentDownloadItem are skipped, and no files gives 0.
     */
    public final long getTotalSize ()
    {
        long totalSize = 0;
        ObjectList fileList = this.files;
        if (fileList != null && fileList.items.size() > 0)
        {
            int count = fileList.items.size();
            for (int i = 0 ; i < count; i++)
            {
                ComparableObject file = this.files.getItem(i);
                DocumentDownloadItem download = BaseRecord.asType(file, DocumentDownloadItem.class);
                if (download != null)
                {
                    totalSize = totalSize + download.getTotalBytes();
                }
            }
        }

        return totalSize;
    }

    /**
     * Counts finished bytes. A state 3 file adds its full getTotalBytes, a state 2 file adds its
     * current downloadedBytes, and any other state adds nothing. Example: a 600-byte file in state
     * 3 plus 150 bytes of a file in state 2 gives 750.
     */
    public final long getDownloadedSize ()
    {
        long downloadedBytes = 0;
        ObjectList fileList = this.files;
        if (fileList != null && fileList.items.size() > 0)
        {
            int count = fileList.items.size();
            for (int i = 0 ; i < count; i++)
            {
                ComparableObject file = this.files.getItem(i);
                DocumentDownloadItem download = BaseRecord.asType(file, DocumentDownloadItem.class);
                if (download != null)
                {
                    int state = download.getState();
                    if (state == 3)
                    {
                        downloadedBytes = downloadedBytes + download.getTotalBytes();
                    }
                    else if (state == 2)
                    {
                        // downloadedBytes is read while holding the item's lock, so the read is
                        // ordered with any code that changes it under the same lock.
                        synchronized(download.lock)
                        {
                            downloadedBytes = downloadedBytes + download.downloadedBytes;
                        }
                    }
                }
            }

        }

        return downloadedBytes;
    }

    /**
     * The hash is the product id, matching IsEqual, which compares only that id.
     */
    @Override
    public final long GetHash()
    {
        return this.primaryProductId;
    }

    /**
     * True only if files is non-empty and every item's manifest path matches readingPlanTemplate
     * through equalsWithCase; the first other path returns false.
     */
    public final boolean allReadingPlanTemplates()
    {
        ObjectList fileList = this.files;
        if (fileList == null || fileList.items.size() == 0)
        {
            return false;
        }
        int count = fileList.items.size();
        for (int i = 0 ; i < count; i++)
        {
            ComparableObject fileStorable = this.files.getItem(i);
            DocumentDownloadItem download = BaseRecord.asType(fileStorable, DocumentDownloadItem.class);
            OtString manifest = download.getManifestPath();
            if (! manifest.equalsWithCase("readingPlanTemplate", true))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when files is null. Otherwise it sets every file to state 1 and rebuilds files
     * with coverImage items inserted at index 0 and the rest appended in order. It then attaches a
     * cover. Several coverImage items end up in reverse document order, because each new one goes
     * in front.
     */
    public final void resolveBook ()
    {
        ElementList newFiles;
        int coverCategoryID = -1;
        BookCover newCover = null;

        // This local refers to the same list as the field, so sorting it below also reorders
        // this.categories.
        ElementList categories = this.categories;
        if (this.files != null)
        {
            newFiles = new ElementList();
            int count = this.files.items.size();
            for (int i = 0; i < count ; i++)
            {
                DocumentDownloadItem download = (DocumentDownloadItem)this.files.getItem(i);
                download.setState(1);
                // cover images go to the front of the list
                if (download.getManifestPath().equalsWithCase("coverImage", true) ||
                        (download.getManifestPath().equalsWithCase("coverImage", true)))
                {
                    long index = 0;
                    newFiles.insertAt(download, index);
                }
                else
                {
                    newFiles.add(download);
                }
            }
            // The rebuilt list replaces the field; it holds the same item objects, now in state 1.
            this.files = newFiles;

            // An existing cover is kept; only its image is requested, with no new lookup.
            if (this.bookRecord != null)
            {
                this.bookRecord.getImage();
            }
            else
            {
                FileEntry2 coverFile;
                OtString categoryAnchorText;
                OtString lookupWordAnchorText;
                OtString resolvedCategoryDisplayName;

                TypedMap coverCache = BookCover.coverCache;
                long key = this.primaryProductId;

                // First choice is the cover file of the library document that has this product's
                // id.
                LibraryProduct coverLibraryProduct = otLibrary.getInstance().getDocument(key);

                if (coverLibraryProduct != null &&
                        (coverFile = BookCover.getCoverFile(coverLibraryProduct)) != null)
                {
                    long coverFileManagedObjectId = coverLibraryProduct.GetObjectId();
                    newCover = new BookCover(coverFile);
                }
                // Fallback is a generic cover chosen by anchor text and product id. With no
                // categories the text is ebook; otherwise the first category after sortByDefault
                // decides.
                if (newCover == null)
                {
                    long value = this.primaryProductId;

                    if (categories == null || categories.items.size() == 0)
                    {
                        lookupWordAnchorText = new OtString("ebook");
                    }
                    else
                    {
                        categoryAnchorText = null;
                        categories.sortByDefault();
                        LibraryCategory category = BaseRecord.asType(categories.getItem(0L), LibraryCategory.class);
                        // coverCategoryID stays -1 unless the first category hasDefaultUniqueId.
                        // -1 matches none of the ids below and so yields ebook.
                        if (category.hasDefaultUniqueId())
                        {
                            coverCategoryID = (int) category.GetObjectId();
                        }

                        // Each listed id maps to fixed anchor text, and some ids share one: 298,
                        // 300 and 261 all give commentary, while 267 and 317 give devotional. Any
                        // unlisted id leaves categoryAnchorText null and falls back to ebook
                        // below.
                        if (coverCategoryID == 298 || coverCategoryID == 300 || coverCategoryID == 261)
                        {
                            categoryAnchorText = new OtString("commentary");
                        }
                        else if (coverCategoryID == 297)
                        {
                            categoryAnchorText = new OtString("dictionary");
                        }
                        else if (coverCategoryID == 343)
                        {
                            categoryAnchorText = new OtString("original language");
                        }
                        else if (coverCategoryID == 262)
                        {
                            categoryAnchorText = new OtString("bible");
                        }
                        else if (coverCategoryID == 267 || coverCategoryID == 317)
                        {
                            categoryAnchorText = new OtString("devotional");
                        }
                        else if (coverCategoryID == 302)
                        {
                            categoryAnchorText = new OtString("cross ref");
                        }
                        else if (coverCategoryID == 320)
                        {
                            categoryAnchorText = new OtString("image");
                        }
                        else if (coverCategoryID == 311)
                        {
                            categoryAnchorText = new OtString("map");
                        }
                        else if (coverCategoryID == 319)
                        {
                            categoryAnchorText = new OtString("video");
                        }
                        if (categoryAnchorText == null)
                        {
                            resolvedCategoryDisplayName = new OtString("ebook");
                        }
                        else
                        {
                            resolvedCategoryDisplayName = categoryAnchorText;
                        }
                        lookupWordAnchorText = new OtString(resolvedCategoryDisplayName);
                    }
                    newCover = BookCover.getCover(lookupWordAnchorText, value);
                }
                // Assigned even when getCover returns null. bookRecord then stays null, and a
                // later resolveBook call repeats the lookup.
                this.bookRecord = newCover;
                if (newCover != null)
                {
                    newCover.getImage();
                }
            }
        }
    }

    /**
     * Equal when object is a BookProduct with the same primaryProductId. Title, files and the
     * other fields are not compared.
     */
    @Override
    public final boolean IsEqual ( ComparableObject object)
    {
        BookProduct bookRecord = BaseRecord.asType(object, BookProduct.class);
        if (bookRecord == null || bookRecord.primaryProductId != this.primaryProductId)
        {
            return false;
        }
        return true;
    }

    /**
     * A definition is usable when it lists at least one file to download.
     */
    public final boolean isValid ()
    {
        return this.files != null && this.files.items.size() > 0;
    }

    /**
     * Sets newState on every item of files, casting each to DocumentDownloadItem. Does nothing
     * when files is null or empty.
     */
    public final void setFilesStatus (int newState)
    {
        ElementList files = this.files;
        if (this.files != null && files.items.size() > 0)
        {
            int count = files.items.size();
            for (int i = 0 ; i < count; i++)
            {
                DocumentDownloadItem downloadItem = (DocumentDownloadItem)(this.files.getItem(i));
                downloadItem.setState(newState);
            }
        }
    }
}
