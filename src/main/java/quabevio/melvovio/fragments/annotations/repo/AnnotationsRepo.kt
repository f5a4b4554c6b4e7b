/*
 * Wraps the shared annotation manager and library singletons to list, count, create, describe and
 * update annotations, and holds no state of its own. The loaders build an AnnotationsQuery from a
 * type, a sort value, optional filters and search text, then flatten its result groups into ids or
 * lazy items in result order. Creation starts in getOrCreateAnnotationItemForOtAnnotationId, which
 * either looks up an existing id or reads the selection from a reader window, clears it and turns
 * it into an annotation through createLocationBasedNote. Every creation path falls back to a new
 * empty note when it fails, then links the tag and notifies the category. The update helpers each
 * call a setter followed by Save, so each change is written at once.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.attributedStrings.otAttributedString

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.Annotation
import unnamed.AnnotationCategory
import unnamed.AnnotationManager
import unnamed.AnnotationsQuery
import unnamed.BlockRepository
import unnamed.CollectionComponent
import unnamed.CopyFragment
import unnamed.DisplaySettings
import unnamed.Highlighter
import unnamed.IndexedSequence
import unnamed.LibraryProduct
import unnamed.LongValue
import unnamed.ObjectList2
import unnamed.OtString
import unnamed.RangeTextBuilder
import unnamed.ReadingLocation

/**
 * Every call reaches shared state through AnnotationManager.getInstance(), otLibrary.getInstance()
 * and the other repos, so results reflect whatever those singletons hold at the moment of the
 * call.
 */
object AnnotationsRepo {

    /**
     * Loads the ribbon annotations (type 4096) of category filter 1.
     *
     * @return A [Pair] of the lazy items grouped by product id and the flat list of all lazy items.
     */
    fun loadRibbonAnnotationItemsLazy(
        sortType: Int
    ): Pair<LinkedHashMap<Long, MutableList<AnnotationItemLazy>>, MutableList<AnnotationItemLazy>> {
        // Each call builds its own query object, and the setter calls below configure it before
        // getCount and getItems read any results.
        val otAnnotationsQuery = AnnotationsQuery(AnnotationManager.getInstance())
        otAnnotationsQuery.setAnnotationType(4096)
        otAnnotationsQuery.setTextBasedOnly()
        otAnnotationsQuery.applySortOrder(sortType)
        otAnnotationsQuery.excludeIteratedNotes()
        // The constant 1 is passed to setVerseFilter here, while the other loaders pass a
        // caller-supplied categoryId to the same setter.
        otAnnotationsQuery.setVerseFilter(1)


        val annotationItemDataRibbonList = mutableListOf<AnnotationItemLazy>()
        val annotationItemDataBookIdMap = LinkedHashMap<Long, MutableList<AnnotationItemLazy>>()

        // getCount returns the number of result groups, not annotations; each group index i is
        // fetched with getItems and may hold several ids, so 3 groups holding 2, 0 and 4 ids yield
        // 6 items.
        val annotationCount = otAnnotationsQuery.getCount()
        for (i in 0 until annotationCount) {
            otAnnotationsQuery.getItems(i.toLong())
                ?.let { annotationIdList ->
                    for (j in 0 until annotationIdList.items.size) {
                        // The nullable cast lets a null entry be skipped rather than throw, but a
                        // non-null entry of another type still throws ClassCastException.
                        val annotationLong = (annotationIdList.getItem(j.toLong()) as LongValue?)
                        if (annotationLong != null) {
                            val annotationId = annotationLong.value
                            // Each id is loaded in full only to read its product id; an id whose
                            // load returns null is left out of both the map and the list.
                            AnnotationManager.getInstance().loadAnnotation(annotationId)
                                ?.let { ribbonAnnotation ->
                                    val annotationItemData = AnnotationItemLazy(annotationId)
                                    // LinkedHashMap keeps the groups in the order their first item
                                    // was met, which follows the query's sort order.
                                    if (annotationItemDataBookIdMap.containsKey(ribbonAnnotation.GetProductId())) {
                                        annotationItemDataBookIdMap[ribbonAnnotation.GetProductId()]?.add(
                                            annotationItemData)
                                    } else {
                                        annotationItemDataBookIdMap[ribbonAnnotation.GetProductId()] =
                                            mutableListOf(annotationItemData)
                                    }
                                    // The same AnnotationItemLazy instance goes into both its
                                    // product group and the flat list, so the two collections
                                    // share objects.
                                    annotationItemDataRibbonList.add(annotationItemData)
                                }
                        }
                    }
                }
        }
        return Pair(annotationItemDataBookIdMap, annotationItemDataRibbonList)

    }

    /**
     * Returns lazy wrappers for every id in result order without loading any annotation. A null
     * filter id is simply not applied, and null or blank search text sets no search, so "  "
     * searches nothing.
     */
    fun loadAnnotationItemsLazy(
        annotationType: Int,
        sortType: Int,
        tagId: Long?,
        highlighterId: Long?,
        categoryId: Long?,
        searchText: String?
    ): MutableList<AnnotationItemLazy> {

        val otAnnotationsQuery = AnnotationsQuery(AnnotationManager.getInstance())
        otAnnotationsQuery.setAnnotationType(annotationType)
        otAnnotationsQuery.setTextBasedOnly()
        otAnnotationsQuery.applySortOrder(sortType)
        if (!searchText.isNullOrBlank()) {
            otAnnotationsQuery.setSearchText(searchText)
        }
        otAnnotationsQuery.excludeIteratedNotes()



        // tagId goes to setBookFilter, highlighterId to setChapterFilter and categoryId to
        // setVerseFilter; getTotalAnnotationCount and loadAnnotationIds use the same mapping, and
        // all three must stay in step for counts to match the loaded lists.
        if (tagId != null) {
            otAnnotationsQuery.setBookFilter(tagId)
        }
        if (highlighterId != null) {
            otAnnotationsQuery.setChapterFilter(highlighterId)
        }
        if (categoryId != null) {
            otAnnotationsQuery.setVerseFilter(categoryId)
        }

        val annotationItemList = mutableListOf<AnnotationItemLazy>()
        val annotationCount = otAnnotationsQuery.getCount()
        for (i in 0 until annotationCount) {
            val annotationIdList = otAnnotationsQuery.getItems(i.toLong())
            if (annotationIdList != null) {
                for (j in 0 until annotationIdList.items.size) {
                    // This cast is non-null, unlike the one in the ribbon loader, so a null entry
                    // in a group throws instead of being skipped.
                    val annotationId = (annotationIdList.getItem(j.toLong()) as LongValue).value
                    val annotationItemData = AnnotationItemLazy(annotationId)
                    annotationItemList.add(annotationItemData)
                }
            }
        }

        return annotationItemList
    }

    /**
     * Returns null when the manager cannot load the id.
     */
    fun getOtAnnotationForOtAnnotationId(otAnnotationId: Long): Annotation? {
        return AnnotationManager.getInstance().loadAnnotation(otAnnotationId)
    }

    /**
     * Loads the annotation, resolves its document and download flag, computes the short
     * description and go-to title, and wraps the current icon drawable in a MutableStateFlow whose
     * value can later be reassigned.
     */
    fun getAnnotationItemForOtAnnotationId(otAnnotationId: Long): AnnotationItem? {
        getOtAnnotationForOtAnnotationId(otAnnotationId)
            ?.let { otAnnotation ->
                val otDocumentAndIsDownloaded = isAnnotationDocumentDownloaded(otAnnotation)
                val isDownloaded = otDocumentAndIsDownloaded.first
                val otDocument = otDocumentAndIsDownloaded.second
                return AnnotationItem(
                    otAnnotation,
                    getShortDescription(otAnnotation),
                    getGoToBookTitle(otAnnotation),
                    isDownloaded,
                    otDocument,
                    MutableStateFlow(
                        NoteIconsRepo.getIconDrawableFromOtAnnotation(
                            otAnnotation
                        )
                    )
                )
            }
        // Reached only when the id does not load; otherwise the return inside let exits first.
        return null
    }

    /**
     * Never returns null: every branch falls back to createAnnotationItem when lookup or
     * selection-based creation yields nothing. otAnnotationId is read only by NO_CREATION, and
     * creatingFromWindow only by the selection and verse branches.
     */
    fun getOrCreateAnnotationItemForOtAnnotationId(
        otAnnotationId: Long,
        categoryId: Long,
        tagId: Long,
        creationEnum: AnnotationCreationEnum,
        creatingFromWindow: Long
    ): AnnotationItem {
        return when (creationEnum) {
            // An existing id is preferred, and an id that no longer loads produces a brand new
            // note instead.
            AnnotationCreationEnum.NO_CREATION -> {
                (getAnnotationItemForOtAnnotationId(otAnnotationId)
                    ?: createAnnotationItem(categoryId, tagId))
            }

            // Ignores both the id and any reader selection.
            AnnotationCreationEnum.JUST_TEXT -> {
                createAnnotationItem(categoryId, tagId)
            }

            // Needs a live selection and document in the window; without them a plain new note is
            // created instead.
            AnnotationCreationEnum.SELECTION_CREATION -> {
                createNoteFromSelection(
                    creationEnum,
                    creatingFromWindow,
                    categoryId,
                    tagId
                ) ?: createAnnotationItem(categoryId, tagId)
            }

            // The enum value is passed on unchanged, and createLocationBasedNote reads it to add a
            // verse highlight rather than a product highlight.
            AnnotationCreationEnum.VERSE_CREATION -> {
                createNoteFromVerseLocation(
                    creationEnum,
                    creatingFromWindow,
                    categoryId,
                    tagId
                ) ?: createAnnotationItem(categoryId, tagId)
            }
        }
    }

    // maps the chosen sort option and direction to an annotation sort type
    fun getAnnotationSortFromSortChoicesAndSortAsc(sortChoice: Int, sortAsc: Boolean): Int {
        // Choices 0, 1 and 2 each map to an ascending and a descending value; any other choice
        // falls back to 1, the same result as choice 1 ascending. For example, choice 2 descending
        // gives 8.
        return if (sortChoice == 0 && sortAsc)
            5
        else if (sortChoice == 0 && !sortAsc)
            6
        else if (sortChoice == 1 && sortAsc)
            1
        else if (sortChoice == 1 && !sortAsc)
            2
        else if (sortChoice == 2 && sortAsc)
            7
        else if (sortChoice == 2 && !sortAsc)
            8
        else
            1
    }

    /**
     * Runs the same filtered query as loadAnnotationItemsLazy but only sums the sizes of the
     * result groups, so no annotation is loaded; a query with no groups gives 0.
     */
    private fun getTotalAnnotationCount(
        annotationType: Int,
        sortType: Int,
        tagId: Long?,
        highlighterId: Long?,
        categoryId: Long?,
        searchText: String?
    ): Int {
        val otAnnotationsQuery = AnnotationsQuery(AnnotationManager.getInstance())
        otAnnotationsQuery.setAnnotationType(annotationType)
        otAnnotationsQuery.setTextBasedOnly()
        otAnnotationsQuery.applySortOrder(sortType)
        if (!searchText.isNullOrBlank()) {
            otAnnotationsQuery.setSearchText(searchText)
        }

        otAnnotationsQuery.excludeIteratedNotes()

        if (tagId != null) {
            otAnnotationsQuery.setBookFilter(tagId)
        }
        if (highlighterId != null) {
            otAnnotationsQuery.setChapterFilter(highlighterId)
        }
        if (categoryId != null) {
            otAnnotationsQuery.setVerseFilter(categoryId)
        }
        var totalAnnotationsCount = 0
        val annotationCount = otAnnotationsQuery.getCount()
        for (i in 0 until annotationCount) {
            val annotationIdList = otAnnotationsQuery.getItems(i.toLong())
            if (annotationIdList != null) {
                totalAnnotationsCount += annotationIdList.items.size
            }
        }
        return totalAnnotationsCount
    }

    /**
     * Counts the category's own matches with sort value 1, then adds each child's total
     * recursively, so a root holding 2 with children holding 3 and 1 gives 6. The default typeId
     * of 273 is passed straight to setAnnotationType.
     */
    fun getAllAnnotationsInCategory(
        category: AnnotationCategory,
        typeId: Int = 273,
        highlighterId: Long? = null,
        tagId: Long? = null,
        searchText: String? = null
    ): Int {
        // start with the current category itself.
        var totalAnnotations =
            getTotalAnnotationCount(
                typeId,
                1,
                tagId,
                highlighterId,
                category.GetObjectId(),
                searchText
            )

        // add the annotations of all subcategories recursively.
        val childCategories = category.getChildCategories()
        if (childCategories != null) {
            try {
                // Each child is cast to AnnotationCategory, and typeId and the filters pass down
                // unchanged, so every level counts with the same query settings.
                for (childCategory in childCategories.items) {
                    totalAnnotations +=
                        getAllAnnotationsInCategory(
                            childCategory as AnnotationCategory,
                            typeId,
                            highlighterId,
                            tagId,
                            searchText
                        )
                }
            } catch (ex: java.lang.StackOverflowError) {
                return 0
            }
        }

        return totalAnnotations
    }




    /**
     * Looks up the reader window by creatingFromWindow and returns null if the window, its
     * document or either end of the selection is missing, or if creation fails. On success it
     * links the tag and notifies the category, the same steps createAnnotationItem performs.
     */
    private fun createNoteFromSelection(
        annotationCreationEnum: AnnotationCreationEnum,
        creatingFromWindow: Long,
        categoryId: Long,
        tagId: Long
    ): AnnotationItem? {
        var annotationItem: AnnotationItem? = null
        // The window id arrives as a Long and is narrowed with toInt before the lookup.
        val webViewDataModel = BibleWebViewRepo.getWebViewDataForWindowId(creatingFromWindow.toInt())
        if (webViewDataModel != null) {
            val otDocument = webViewDataModel.value.readerCoreInterface?.GetDocument()
            if (otDocument != null) {
                val startLocation = webViewDataModel.value.readerCoreInterface?.GetSelectedStartPosition()
                if (startLocation != null) {
                    val endLocation = webViewDataModel.value.readerCoreInterface?.GetSelectedEndPosition()
                    if (endLocation != null) {
                        // The start, end and text are all captured before ClearSelection runs, so
                        // the note is built from the selection as it stood.
                        val selectedText = webViewDataModel.value.readerCoreInterface?.GetSelectedText(
                            DisplaySettings.createDefault()
                        )
                        webViewDataModel.value.readerCoreInterface?.ClearSelection()

                        val otAnnotation = createLocationBasedNote(
                            otDocument,
                            selectedText,
                            startLocation,
                            endLocation,
                            annotationCreationEnum
                        )

                        if (otAnnotation != null) {
                            // This inner otDocument, used for the item, is resolved from the
                            // annotation by isAnnotationDocumentDownloaded rather than taken from
                            // the reader window.
                            val otDocumentAndIsDownloaded = isAnnotationDocumentDownloaded(otAnnotation)
                            val isDownloaded = otDocumentAndIsDownloaded.first
                            val otDocument = otDocumentAndIsDownloaded.second
                            // The item is built before linkHighlight and notifyChanged run, so its
                            // description, title and icon reflect the annotation as it was before
                            // tag linking.
                            annotationItem = AnnotationItem(
                                otAnnotation,
                                getShortDescription(otAnnotation),
                                getGoToBookTitle(otAnnotation),
                                isDownloaded,
                                otDocument,
                                MutableStateFlow(
                                    NoteIconsRepo.getIconDrawableFromOtAnnotation(
                                        otAnnotation
                                    )
                                )
                            )

                            // A tagId of -1 skips tag linking, and a tag id that no longer
                            // resolves is ignored.
                            if (tagId != -1L) {
                                val otTag = TagRepo.getTag(tagId)
                                if (otTag != null) {
                                    otAnnotation.linkHighlight(otTag)
                                }
                            }

                            // An unknown categoryId falls back to the root category, and
                            // notifyChanged is skipped only if no root category exists either.
                            var category = CategoryRepo.getCategory(categoryId)
                            if (category == null) {
                                category = CategoryRepo.getRootCategory()
                            }
                            if (category != null) {
                                category.otCategory.notifyChanged(otAnnotation)
                            }
                        }
                    }
                }
            }
        }
        return annotationItem
    }

    /**
     * Runs the same sequence as createNoteFromSelection. The two differ only in the enum value the
     * caller passes, which is VERSE_CREATION when called from
     * getOrCreateAnnotationItemForOtAnnotationId.
     */
    private fun createNoteFromVerseLocation(
        annotationCreationEnum: AnnotationCreationEnum,
        creatingFromWindow: Long,
        categoryId: Long,
        tagId: Long
    ): AnnotationItem? {
        var annotationItem: AnnotationItem? = null
        val webViewDataModel = BibleWebViewRepo.getWebViewDataForWindowId(creatingFromWindow.toInt())
        if (webViewDataModel != null) {
            val otDocument = webViewDataModel.value.readerCoreInterface?.GetDocument()
            if (otDocument != null) {
                val startLocation = webViewDataModel.value.readerCoreInterface?.GetSelectedStartPosition()
                if (startLocation != null) {
                    val endLocation = webViewDataModel.value.readerCoreInterface?.GetSelectedEndPosition()
                    if (endLocation != null) {
                        val selectedText = webViewDataModel.value.readerCoreInterface?.GetSelectedText(
                            DisplaySettings.createDefault()
                        )
                        webViewDataModel.value.readerCoreInterface?.ClearSelection()

                        val otAnnotation = createLocationBasedNote(
                            otDocument,
                            selectedText,
                            startLocation,
                            endLocation,
                            annotationCreationEnum
                        )

                        // A null result leaves annotationItem null, and the caller then replaces
                        // it with a new empty note.
                        if (otAnnotation != null) {
                            val otDocumentAndIsDownloaded = isAnnotationDocumentDownloaded(otAnnotation)
                            val isDownloaded = otDocumentAndIsDownloaded.first
                            val otDocument = otDocumentAndIsDownloaded.second
                            annotationItem = AnnotationItem(
                                otAnnotation,
                                getShortDescription(otAnnotation),
                                getGoToBookTitle(otAnnotation),
                                isDownloaded,
                                otDocument,
                                MutableStateFlow(
                                    NoteIconsRepo.getIconDrawableFromOtAnnotation(
                                        otAnnotation
                                    )
                                )
                            )

                            if (tagId != -1L) {
                                val otTag = TagRepo.getTag(tagId)
                                if (otTag != null) {
                                    otAnnotation.linkHighlight(otTag)
                                }
                            }

                            var category = CategoryRepo.getCategory(categoryId)
                            if (category == null) {
                                category = CategoryRepo.getRootCategory()
                            }
                            if (category != null) {
                                category.otCategory.notifyChanged(otAnnotation)
                            }
                        }
                    }
                }
            }
        }
        return annotationItem
    }

    /**
     * Cuts the "content" column to its first 200 characters, so 350 characters become 200. Type
     * 4096 uses the document's abbreviated title, then its full title, then the cut content; other
     * types use the cut content. Missing content, or a type 4096 annotation whose product is not
     * in the library, gives "".
     */
    fun getShortDescription(otAnnotation: Annotation): String {
        var contentText: CharSequence? = otAnnotation.getStringAtColumnNamed("content")
        var shortDescription: CharSequence = ""
        if (contentText != null) {
            if (contentText.length > 200) {
                contentText = contentText.subSequence(0, 200)
            }
            if (otAnnotation.getAnnotationType() == 4096) {
                val otDocument =
                    otLibrary.getInstance().getDocument(otAnnotation.GetProductId())
                if (otDocument != null) {
                    shortDescription = otDocument.getAbbreviatedTitle() ?: otDocument.GetTitle() ?: contentText
                }
            } else {
                shortDescription = contentText
            }
        }
        return shortDescription.toString()
    }

    /**
     * Returns a reference string whenever the first location has a verse location and either its
     * verse is non-zero or a word location with object id of at least 1 exists. A verse of 0 with
     * no word location gives null.
     */
    fun getGoToBookTitle(otAnnotation: Annotation): String? {
        var goToBookTitle: String? = null
        val startLocation = otAnnotation.getFirstLocation()
        if (startLocation != null) {
            val startVerseLocation = startLocation.getVerseLocation()
            val startWordLocation = startLocation.getWordLocation()
            if ((startVerseLocation != null && startVerseLocation.verse != 0) ||
                (startWordLocation != null && startWordLocation.getObjectId() >= 1)) {
                // location based
                if (startVerseLocation != null) {
                    goToBookTitle = startVerseLocation.toReferenceString(false).value
                }
            }
        }

        return goToBookTitle
    }

    /**
     * Creates a note titled with the localized new-note string and passes 1L as the second
     * argument. The !! makes a failed creation throw NullPointerException rather than return null.
     */
    fun createAnnotationItem(
        categoryId: Long,
        tagId: Long
    ): AnnotationItem {
        val otAnnotation = AnnotationManager.getInstance().createAnnotation(
            OtString(QuabeVioApplication.getInstance().getString(R.string.annotations_new_note)),
            1L
        )!!

        val otDocumentAndIsDownloaded = isAnnotationDocumentDownloaded(otAnnotation)
        val isDownloaded = otDocumentAndIsDownloaded.first
        val otDocument = otDocumentAndIsDownloaded.second
        val item = AnnotationItem(
            otAnnotation,
            getShortDescription(otAnnotation),
            getGoToBookTitle(otAnnotation),
            isDownloaded,
            otDocument,
            MutableStateFlow(NoteIconsRepo.getIconDrawableFromOtAnnotation(otAnnotation)))

        // The same tag and category steps as the selection paths: -1 skips tagging, and an unknown
        // category falls back to the root.
        if (tagId != -1L) {
            val otTag = TagRepo.getTag(tagId)
            if (otTag != null) {
                otAnnotation.linkHighlight(otTag)
            }
        }
        var category = CategoryRepo.getCategory(categoryId)
        if (category == null) {
            category = CategoryRepo.getRootCategory()
        }
        if (category != null) {
            category.otCategory.notifyChanged(otAnnotation)
        }

        return item
    }

    /**
     * If the product is not in the library but the annotation has a verse location, the flag is
     * true and the library's current document is used instead. A known product reports its
     * isAvailable value, and with neither the result is (false, null).
     */
    fun isAnnotationDocumentDownloaded(otAnnotation: Annotation): Pair<Boolean, LibraryProduct?> {
        var isDownloaded : Boolean = false
        var otDocument = otLibrary.getInstance().getDocument(otAnnotation.GetProductId())
        val annotationVerseLocation = otAnnotation.getVerseLocation()

        if (otDocument == null && annotationVerseLocation != null) {
            isDownloaded = true
            // product == null but verse != null, use current product
            otDocument = otLibrary.getInstance().getCurrentDocument()
        } else if (otDocument != null) {
            if (otDocument.isAvailable) {
                isDownloaded = true
            }
        }
        return Pair(isDownloaded, otDocument)
    }

    /**
     * Returns early unless both ends are given, so no partial range is written.
     */
    fun updateHighlightVerseLocation(
        annotation: Annotation,
        startVerseLocation: otVerseLocation?,
        endVerseLocation: otVerseLocation?
    ) {
        if (startVerseLocation == null || endVerseLocation == null) {
            return
        }
        // Only the fourth and fifth location slots are filled; the other location arguments are
        // null.
        annotation.addLocations(
            null,
            null,
            null,
            startVerseLocation,
            endVerseLocation,
            0,
            true
        )

        // Save comes after addLocations, so the added range is persisted.
        annotation.Save()
    }

    /**
     * Needs word locations at both ends and otherwise returns null without creating anything.
     * After creation it tries to store the selected plain text as content; if any lookup step
     * fails, the annotation is still returned, just without content.
     */
    fun createHighlightForTextSelection(
        startLocation: ReadingLocation,
        endLocation: ReadingLocation,
        title: String,
        highlighter: Highlighter?,
        doc: LibraryProduct
    ): Annotation? {
        var otAnnotation: Annotation? = null


        val startWordLocation = startLocation.getWordLocation()
        val endWordLocation = endLocation.getWordLocation()

        if (startWordLocation != null && endWordLocation != null) {
            otAnnotation = AnnotationManager.getInstance().addWordAnnotation(
                startWordLocation,
                endWordLocation,
                OtString(title),
                highlighter,
                doc
            )
            if (otAnnotation != null && startWordLocation != null && endWordLocation != null) {
                // get the document object
                val docInfo = otLibrary.getInstance().getDocumentInfo(startWordLocation.productId)
                if (docInfo != null) {
                    val index = docInfo.getDocumentIndex()
                    if (index != null) {
                        // findWordBoundary is called with the end word location and 1L, and its
                        // result replaces the raw end for both the range extraction and the copy.
                        val adjustedEnd =
                            BlockRepository.findWordBoundary(
                                index.database,
                                endWordLocation,
                                1L
                            )
                        if (adjustedEnd != null) {
                            val rangeUtf8 =
                                RangeTextBuilder.extractWordRange(startWordLocation, adjustedEnd)
                            if (rangeUtf8 != null) {
                                // get plain text
                                val textResult = CopyFragment(
                                    startWordLocation.productId,
                                    rangeUtf8,
                                    startWordLocation,
                                    adjustedEnd,
                                    null
                                ).buildCopyText()
                                // Content is written and saved only when the plain text is
                                // non-blank; the returned annotation is the same object either
                                // way.
                                val plain = CopyFragment.ToPlainText(textResult.text)
                                if (plain != null && !plain.isBlank()) {
                                    otAnnotation.setContentValue(OtString(plain))
                                    otAnnotation.Save()
                                }
                            }
                        }
                    }
                }
            }
        }
            return otAnnotation
    }

    fun createHighlightForVerseHyperlink(
        startVerseLocation: otVerseLocation,
        endVerseLocation: otVerseLocation,
        title: String,
        highlighter: Highlighter?,
        doc: LibraryProduct
    ): Annotation {
        // Delegates to addVerseAnnotation; no content is set and no Save call is made here.
        val otAnnotation = AnnotationManager.getInstance().addVerseAnnotation(
            startVerseLocation,
            endVerseLocation,
            OtString(title),
            highlighter,
            doc
        )
        return otAnnotation
    }

    /**
     * Returns null when the annotation has no attributed content text. The returned sequence is
     * the input that restoreAttributedContentUnknownProperties takes.
     */
    fun getAttributedContentUnknownProperties(otAnnotation: Annotation): IndexedSequence? {
        var unknownProperties: IndexedSequence? = null
        val attributedString = otAnnotation.getContentText()
        if (attributedString != null) {
            unknownProperties = attributedString.GetUnknownProperties()
        }
        return unknownProperties
    }

    /**
     * Does nothing for a null annotation or missing content text, passes a null unknownProps
     * through unchanged, and makes no Save call.
     */
    fun restoreAttributedContentUnknownProperties(
        otAnnotation: Annotation?,
        unknownProps: IndexedSequence?
    ) {
        if (otAnnotation != null) {
            val attributedString = otAnnotation.getContentText()
            if (attributedString != null) {
                attributedString.RestoreUnknownProperties(unknownProps)
            }
        }
    }

    /**
     * For document types 3, 4 and 5, it looks up the collection by the document's own id and
     * collects the components that are in the library but not available, skipping any component
     * the library does not know. Any other type returns just the document's own id without
     * checking availability. A type 3 to 5 document with no collection gives an empty list.
     */
    fun getUndownloadedProductIds(doc: LibraryProduct): IndexedSequence {
        var undownloadedProductIds = ObjectList2(Long::class.javaPrimitiveType)
        val oTProductType = doc.getDocumentType()
        if (oTProductType == 3 || oTProductType == 4 || oTProductType == 5) {
            // find products in collection that have not been downloaded yet
            val otCollection =
                otLibrary.getInstance().getCollection(doc.GetObjectId())
            if (otCollection != null) {
                    otCollection.components.items.forEach { collectionComponent ->
                        val otCollectionComponent = collectionComponent as CollectionComponent
                        // Component product ids are read from the "component_product_id" column of
                        // each component row.
                        val bookId = otCollectionComponent.getInt64AtColumnNamed("component_product_id")
                        val otDocument = otLibrary.getInstance().getDocument(bookId)
                        if (otDocument != null) {
                            if (!otDocument.isAvailable) {
                                undownloadedProductIds.addItem(otDocument.GetObjectId())
                            }
                        }
                    }
                }
        } else {
            // Add productId
            undownloadedProductIds.addItem(doc.GetObjectId())
        }
        return undownloadedProductIds
    }

    /**
     * Applies the same filters as loadAnnotationItemsLazy but takes no search text, and returns
     * raw ids in result order instead of lazy wrappers.
     */
    fun loadAnnotationIds(
        annotationType: Int,
        sortType: Int,
        tagId: Long?,
        highlighterId: Long?,
        categoryId: Long?
    ): MutableList<Long> {
        val otAnnotationsQuery = AnnotationsQuery(AnnotationManager.getInstance())

        otAnnotationsQuery.setAnnotationType(annotationType)
        otAnnotationsQuery.setTextBasedOnly()
        otAnnotationsQuery.applySortOrder(sortType)
        otAnnotationsQuery.excludeIteratedNotes()

        if (tagId != null) {
            otAnnotationsQuery.setBookFilter(tagId)
        }
        if (highlighterId != null) {
            otAnnotationsQuery.setChapterFilter(highlighterId)
        }
        if (categoryId != null) {
            otAnnotationsQuery.setVerseFilter(categoryId)
        }

        val annotationIdList = mutableListOf<Long>()
        val annotationCount = otAnnotationsQuery.getCount()
        for (i in 0 until annotationCount)
        {
            otAnnotationsQuery.getItems(i.toLong())?.let { myAnnotationList ->
                // add annotation ids
                for (j in 0 until myAnnotationList.items.size)
                {
                    // This cast is non-null, so a null entry in a result group throws.
                    val annotationId = (myAnnotationList.getItem(j.toLong()) as LongValue).value
                    annotationIdList.add(annotationId)
                }
            }
        }
        return annotationIdList
    }

    /**
     * Builds column-and-direction text. Sort type 0 uses the requested direction on modified_date,
     * while types 1 and 2 use descAsc, so ascending type 1 gives "lower(title) DESC". Any other
     * type gives null.
     */
    private fun getSortString(sortType: Int, sortAscending: Boolean): String? {
        val ascDesc: String = if (sortAscending) {"ASC"} else {"DESC"}
        val descAsc: String = if (sortAscending) {"DESC"} else {"ASC"}
        when (sortType)
        {
            1 -> {
                return "lower(title) $descAsc"
            }
            0 -> {
                return "modified_date $ascDesc"
            }
            2 -> {
                return "book_begin $descAsc, chapter_begin $descAsc, verse_begin $descAsc"
            }
        }
        return null
    }

    /**
     * When both ends have verse locations, VERSE_CREATION adds a verse highlight titled from the
     * verse range with false, and any other enum adds a product highlight titled from the verse
     * range with true. When either end lacks a verse location, a product highlight is added and
     * titled from the selected text.
     */
    private fun createLocationBasedNote(
        otDoc: LibraryProduct,
        selectedText: OtString?,
        otLocation1: ReadingLocation,
        otLocation2: ReadingLocation,
        annotationCreationEnum: AnnotationCreationEnum
    ): Annotation? {
        if (otLocation1.getVerseLocation() != null && otLocation2.getVerseLocation() != null) {
            // verse location
            return if (annotationCreationEnum == AnnotationCreationEnum.VERSE_CREATION) {
                val startVerseLocation = otLocation1.getVerseLocation()
                val endVerseLocation = otLocation2.getVerseLocation()
                val annotation = AnnotationManager.getInstance().addVerseHighlight(
                    startVerseLocation,
                    endVerseLocation
                )
                val astUtil = AnnotationsUtil
                val title = astUtil.getAnnotationTitleForVerseBased(
                    otDoc, startVerseLocation!!,
                    endVerseLocation!!, false
                )
                // addVerseHighlight takes no title, so the verse-range title is set afterwards.
                annotation.setTitle(OtString(title))
                annotation
            } else {
                val startVerseLocation = otLocation1.getVerseLocation()
                val endVerseLocation = otLocation2.getVerseLocation()
                val title: String

                if (startVerseLocation != null && endVerseLocation != null) {
                    // check for location based title
                    title = AnnotationsUtil.getAnnotationTitleForVerseBased(
                        otDoc, startVerseLocation,
                        endVerseLocation, true
                    )
                } else {
                    // title from the selected text
                    title = AnnotationsUtil.getAnnotationTitleForTextSelection(
                        otDoc,
                        selectedText, true
                    )
                }
                // In this branch the title is passed in at creation instead of being set
                // afterwards.
                AnnotationManager.getInstance()
                    .addProductHighlight(otLocation1, otLocation2, OtString(title), otDoc)
            }
        } else {// product highlight
            val astUtil = AnnotationsUtil
            val annotation = AnnotationManager.getInstance().addProductHighlight(
                otLocation1,
                otLocation2, OtString(
                    astUtil.getAnnotationTitleForTextSelection(
                        otDoc,
                        selectedText, true
                    )
                ), otDoc
            )
            val startVerseLocation = otLocation1.getVerseLocation()
            val endVerseLocation = otLocation2.getVerseLocation()
            var title: String

            if (startVerseLocation != null && endVerseLocation != null) {
                // check for location based title
                title = astUtil.getAnnotationTitleForVerseBased(
                    otDoc, startVerseLocation,
                    endVerseLocation, true
                )
            } else {
                // title from the selected text
                title = astUtil.getAnnotationTitleForTextSelection(
                    otDoc,
                    selectedText, true
                )
            }
            val oTitle = OtString(title)
            // The safe call leaves a null from addProductHighlight untouched, and that null is
            // returned.
            annotation?.setTitle(OtString(oTitle))
            return annotation
        }
    }

    /**
     * Adds a bookmark in the manager's default category and returns null only when addBookmark
     * does. For a verse selection starting above verse 0, the content is built from verseLocation
     * alone, and endLocation plays no part in it; otherwise non-blank selectedText is stored as
     * given.
     */
    fun createSavedPassage(
        startLocation: ReadingLocation,
        endLocation: ReadingLocation?,
        title: OtString,
        isVerseSelection: Boolean,
        selectedText: OtString?,
        doc: LibraryProduct
    ): Annotation? {
        val otAnnotation = AnnotationManager.getInstance()
             .addBookmark(
                 startLocation,
                 endLocation,
                 title,
                 AnnotationManager.getInstance().getDefaultCategory(),
                 doc
             )
        if (otAnnotation != null) {
            val verseLocation = startLocation.getVerseLocation()
            // If isVerseSelection is true but the verse is 0 or missing, control falls through to
            // the selectedText branch.
            if (isVerseSelection == true && verseLocation != null && verseLocation.verse > 0) {
                val rangeUtf8 = RangeTextBuilder.extractVerseRange(verseLocation, null)
                if (rangeUtf8 != null) {
                    // get plain text
                    val displaySettings =
                        DisplaySettings.createDefault()
                    // verseLocation is passed as both start and end, and default display settings
                    // are used for the copy.
                    val textResult = CopyFragment(
                        doc.GetObjectId(),
                        OtString(rangeUtf8).value,
                        verseLocation,
                        verseLocation,
                        displaySettings
                    ).buildCopyText()
                    val plain = CopyFragment.ToPlainText(textResult.text)
                    if (plain != null && !plain.isBlank()) {
                        otAnnotation.setContentValue(OtString(plain))
                        otAnnotation.Save()
                    }
                }
            } else if (selectedText != null && !selectedText.isBlank()) {
                otAnnotation.setContentValue(selectedText)
                otAnnotation.Save()
            }
        }
        return otAnnotation
    }

    /**
     * Deletion goes straight through the manager; no category is notified here, unlike in the
     * creation paths.
     */
    fun deleteAnnotation(otAnnotation: Annotation) {
        AnnotationManager.getInstance().deleteAnnotation(otAnnotation)
    }

    /**
     * Each call writes at once, so a title change is persisted without any separate save step.
     */
    fun updateAnnotationTitle(otAnnotation: Annotation, newTitle: String) {
        otAnnotation.setTitle(OtString(newTitle))
        otAnnotation.Save()
    }

    /**
     * Writes the content as a plain string through setContentValue.
     */
    fun saveAnnotationRegularContent(otAnnotation: Annotation, content: String) {
        otAnnotation.setContentValue(OtString(content))
        otAnnotation.Save()
    }

    /**
     * Stores the attributed form through setContentText, unlike saveAnnotationRegularContent.
     */
    fun saveAnnotationEnhancedAttributedContent(otAnnotation: Annotation, attrString: otAttributedString) {
        otAnnotation.setContentText(attrString)
        otAnnotation.Save()
    }
}
