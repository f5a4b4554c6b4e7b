/*
 * Converts a search result array into Elements, one per entry in order; a null result gives an
 * empty list.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.ObjectArray;
import unnamed.TemplateRecord;

@SuppressWarnings("Convert2Diamond")
public class TemplatesForSearchData {
    private final List<Element> elements=new ArrayList<>();

    public TemplatesForSearchData(ObjectArray result) {
        // Nothing is caught here, so an entry that isn't a TemplateRecord throws
        // ClassCastException out of the constructor.
        if (result!=null)
            for (int i=0;i<result.length;i++)
                elements.add(new Element((TemplateRecord) result.elements[(int)i]));
    }
    public List<Element> getElements() {
        return elements;
    }
}
