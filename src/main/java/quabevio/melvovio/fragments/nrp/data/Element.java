/*
 * Models one reading-plan template for display: its title and id, optional text details, and a set
 * of image URLs built from the id. Four constructors read from a FileBackedCursor, a
 * ReadingPlanTemplate or a TemplateRecord. URLs are only built when the id is positive, so for an
 * id of 0 or below every URL stays null. The iType value, derived through ElementRoot.createType,
 * picks which URL the no-argument getImageURL returns, and fixupImages may fill missing URLs by
 * fetching the full template details.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.FileBackedCursor;
import unnamed.ReadingPlanTemplate;
import unnamed.TemplateRecord;
import unnamed.UrlBuilder2;

@SuppressWarnings("WeakerAccess")
public class Element{

    /**
     * These values match ElementRoot's constants: 0x1000 is TYPE_CAROUSEL and 0x1002 is
     * TYPE_TEMPLATELIST. An iType from createType therefore always lands on IMAGE_TYPE_CAROUSEL or
     * IMAGE_TYPE_GRID.
     */
    public static final int IMAGE_TYPE_CAROUSEL=0x1000;
    public static final int IMAGE_TYPE_LIST=0x1001;
    public static final int IMAGE_TYPE_GRID=0x1002;
    public static final int IMAGE_TYPE_HERO=0x1003;
    public static final int IMAGE_TYPE_PORTRAIT=0x1004;
    //--------------------------------
    private String title;
    private long id;
    private long parentTag;
    /**
     * Constructors that don't set these text fields leave them as empty strings rather than null.
     */
    private String description="";
    private String author="";
    private String publisher="";
    private String copyright="";
    //--------------------------------------------------------------
    private String grid_url;
    private String carousel_url;
    private String list_url;
    private String hero_url;
    private String portrat_url;
    //--------------------------------------------------------------
    private int iType;
    //--------------------------------------------------------------
    //							 Constructors
    //--------------------------------------------------------------
    public Element(FileBackedCursor curs,int sType){
        // For example sType 1 or 3 yields IMAGE_TYPE_GRID, and any other value yields
        // IMAGE_TYPE_CAROUSEL.
        this.iType= ElementRoot.createType(sType);
        this.title=curs.resolvePath("title");
        this.id=curs.getTemplateId();
        if (id>0) {
            // Each constructor pairs these arguments with the same fields: 2 for grid_url, 1 for
            // carousel_url, 3 for list_url, 0 for hero_url and 4 for the portrait URL.
            this.grid_url= UrlBuilder2.getReadingPlanImageUrl(2,id);
            this.carousel_url= UrlBuilder2.getReadingPlanImageUrl(1,id);
            this.list_url= UrlBuilder2.getReadingPlanImageUrl(3,id);
            this.portrat_url=getUrlPortrait();
        }
    }
    public String getImageURL(){
        // Starts from grid_url, so any iType other than carousel or list returns the grid URL.
        // That includes 0, which the template-based constructors leave in place.
        String res=grid_url;
        switch (iType){
            case IMAGE_TYPE_CAROUSEL:
                res=carousel_url;
                break;
            case IMAGE_TYPE_LIST:
                res=list_url;
                break;
        }
        return res;
    }

    public String getImageURL(int scope){
        // Returns null for any scope outside the five IMAGE_TYPE constants, and also when the
        // matching URL was never built.
        String res=null;
        switch (scope) {
            case IMAGE_TYPE_GRID:
                res= grid_url;
                break;
            case IMAGE_TYPE_CAROUSEL:
                res = carousel_url;
                break;
            case IMAGE_TYPE_LIST:
                res = list_url;
                break;
            case IMAGE_TYPE_HERO:
                res = hero_url;
                break;
            case IMAGE_TYPE_PORTRAIT:
                res = portrat_url;
                break;
        }
        return res;
    }
    //--------------------------------------------------------------
    public Element(FileBackedCursor curs, int sType, long tag){
        this.iType= ElementRoot.createType(sType);
        this.title=curs.resolvePath("title");
        this.id=curs.getTemplateId();
        if (id>0) {
            this.grid_url= UrlBuilder2.getReadingPlanImageUrl(2,id);
            this.carousel_url= UrlBuilder2.getReadingPlanImageUrl(1,id);
            this.list_url= UrlBuilder2.getReadingPlanImageUrl(3,id);
            // parentTag is only stored when the id is positive; otherwise it stays 0.
            this.parentTag=tag;
            this.portrat_url=getUrlPortrait();
            // This constructor never sets hero_url, so whenever iType is IMAGE_TYPE_GRID the fixup
            // goes on to fetch the template details.
            fixupImages();
        }
    }
    //--------------------------------------------------------------
    public Element(ReadingPlanTemplate tmpl) {
        //-------------------------------
        this.title=tmpl.resolvePath("title");
        this.description=tmpl.resolvePath("description");
        this.author=tmpl.resolvePath("author");
        this.publisher=tmpl.resolvePath("publisher");
        this.copyright="";
        //-------------------------------
        this.id=tmpl.getTemplateId();
        if (id>0) {
            this.grid_url = UrlBuilder2.getReadingPlanImageUrl(2, id);
            this.list_url = UrlBuilder2.getReadingPlanImageUrl(3, id);
            this.hero_url = UrlBuilder2.getReadingPlanImageUrl(0, id);
            this.carousel_url = UrlBuilder2.getReadingPlanImageUrl(1, id);
            this.portrat_url=getUrlPortrait();
        }
    }

    /**
     * Builds only the grid, list, hero and portrait URLs. carousel_url stays null and iType stays
     * 0.
     */
    public Element(TemplateRecord curs) {
        this.title=curs.resolvePath("title");
        this.id=curs.getTemplateId();
        if (id>0) {
            this.grid_url = UrlBuilder2.getReadingPlanImageUrl(2, id);
            this.list_url = UrlBuilder2.getReadingPlanImageUrl(3, id);
            this.hero_url = UrlBuilder2.getReadingPlanImageUrl(0, id);
            this.portrat_url=getUrlPortrait();
        }
    }
    //-----------------------------------------
    private String getUrlPortrait() {
        return UrlBuilder2.getReadingPlanImageUrl(4, id);
    }

    /**
     * Only acts for grid-typed elements with a missing URL. It fetches the template by id and
     * wraps it in TemplateDetailsData. The detail Element has iType 0, so its getImageURL gives
     * its grid URL, and that one URL goes into every null slot.
     */
    public void fixupImages(){
        // Any Throwable from the fetch is swallowed; URLs filled before the failure stay set and
        // the rest stay null.
        try {
            if (iType==IMAGE_TYPE_GRID &&
                    (grid_url == null || list_url == null || hero_url == null || carousel_url == null)) {
                TemplateDetailsData det = new TemplateDetailsData(ReadingPlanTemplate.fetchTemplate(0, id));
                if (grid_url == null)
                    grid_url = det.getDetails().getImageURL();
                if (list_url == null)
                    list_url = det.getDetails().getImageURL();
                if (hero_url == null)
                    hero_url = det.getDetails().getImageURL();
                if (carousel_url == null)
                    carousel_url = det.getDetails().getImageURL();
                if (portrat_url == null) {
                    portrat_url = det.getDetails().getImageURL();
                }
            }
        } catch (Throwable rr){
        }
    }
    //--------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public long getParentTag() {
        return parentTag;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getiType() {
        return iType;
    }
    //--------------------------------------------------------------
    public String getImageURLPortrat() {
        return portrat_url;
    }

}
