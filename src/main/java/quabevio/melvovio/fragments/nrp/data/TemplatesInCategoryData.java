/*
 * Holds a list of Elements for a category, returned by getElements as the same list instance on
 * each call.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractRecord;

public class TemplatesInCategoryData {
    private final List<Element> elements=new ArrayList<>();
    public TemplatesInCategoryData(AbstractRecord result) {
    }

    public List<Element> getElements() {
        return elements;
    }
}
