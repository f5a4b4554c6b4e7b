/*
 * Groups a titled list of Elements into one section, with an optional tag id and a display type.
 * createType folds a source code into one of two layout types. Element reuses createType, so its
 * image type lines up with the section's.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.List;

@SuppressWarnings({"Convert2Diamond", "WeakerAccess"})
public class ElementRoot {
    public static final int TYPE_CAROUSEL=0x1000;
    public static final int TYPE_TAGLIST=0x1001;
    public static final int TYPE_TEMPLATELIST=0x1002;
    public static final int TYPE_MY_PLANS_LIST=0x1003;
    //-----------------------------------------
    private final String title;
    private long tagId;
    private final List<Element> elements;
    //-----------------------------------------
    private final int iType;
    // type holds the raw cType only in the four-argument constructor; the three-argument one
    // leaves both type and tagId at 0.
    private int type;
    //-----------------------------------------
    public ElementRoot(String title, int src,List<Element> elements) {
        this.title=title;
        this.iType= createType(src);
        this.elements=elements;
    }

    public ElementRoot(int cType, String title, long scope, List<Element> elements) {
        this.type=cType;
        this.iType=createType(type);
        this.title=title;
        this.tagId=scope;
        this.elements=elements;
    }
    //-----------------------------------------
    public static int createType(int src) {
        // Worked cases: 1 and 3 give TYPE_TEMPLATELIST, while 2 and any other value, including 0,
        // give TYPE_CAROUSEL. TYPE_TAGLIST and TYPE_MY_PLANS_LIST are never returned here.
        int res=TYPE_CAROUSEL;
        switch (src){
            case 1:
                res=TYPE_TEMPLATELIST;
                break;
            case 2:
                break;
            case 3:
                res=TYPE_TEMPLATELIST;
                break;
        }
        return res;
    }

    public List<Element> getElements() {
        return elements;
    }

    public long getTagId() {
        return tagId;
    }

    public int getsType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getiType() {
        return iType;
    }

}
