/*
 * Builds a detail Element from a template, plus a list of related Elements read from the
 * template's holder object.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.ObjectArray;
import unnamed.ReadingPlanTemplate;
import unnamed.TemplateRecord;

public class TemplateDetailsData {
    Element details;
    List<Element> related_list=new ArrayList<>();

    public TemplateDetailsData(ReadingPlanTemplate holder){
        details=new Element(holder);
        try {
            // Entries are cast to TemplateRecord. Any Throwable, such as a failed cast, stops the
            // loop and keeps the elements added so far. A null holder value yields an empty list.
            ObjectArray ar = (ObjectArray)holder.holder.get();
            if (ar!=null)
            for (int i=0;i<ar.length;i++){
                related_list.add(new Element((TemplateRecord) ar.elements[(int)i]));
            }
        }catch (Throwable rr){
        }
    }

    public Element getDetails() {
        return details;
    }

    public List<Element> getRelatedList() {
        return related_list;
    }

}
