/*
 * Flattens a SectionedListAdapter into one ListView list in which each titled section gives a
 * header row followed by its data rows. Each position lookup walks the sections in order,
 * subtracting each section's size until the position falls inside one. It then returns the header
 * or passes the in-section row to the wrapped adapter. View type 0 is kept for headers, the
 * wrapped adapter's types are shifted up by one, and header rows are reported as disabled.
 */
package quabevio.melvovio.sectionedLists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

@Deprecated
public class SectionedListToListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Headers take type 0, so row types from the wrapped adapter are returned plus one.
     */
    public static final int TYPE_SECTION_HEADER = 0;

    public final SectionedListAdapter sectionedData;
    public final Context mContext;

    @Deprecated
    public SectionedListToListAdapter(Context context, SectionedListAdapter sectionedData) {
        mContext = context;
        this.sectionedData = sectionedData;
    }

    @Override
    @Deprecated
    public int getCount() {
        // With zero sections, only section 0's rows are counted, with no header. Otherwise header
        // slots are added only when at least one row exists, so titled but empty sections give a
        // count of 0. For example, titled sections of 2 and 0 rows give 2 + 2 headers = 4.
        int ret = 0;
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            ret += sectionedData.getRowCount(0);
        }
        else
        {
            int sectionHeaders = 0;
            for(int i = 0; i < numSections; i++)
            {
                if(sectionedData.getSectionTitle(i) != null)
                {
                    sectionHeaders++;
                }
                ret += sectionedData.getRowCount(i);
            }
            if(ret > 0)
            {
                ret += sectionHeaders;
            }
        }
        return ret;
    }

    @Override
    @Deprecated
    public Object getItem(int position) { //This is a clone of getView logic
        // Zero sections is treated as a single section 0, here and in each lookup below.
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++) {
            int itemsInSection = sectionedData.getRowCount(s);
            int title = 0;
            if(sectionedData.getSectionTitle(s) != null) {
                title++; // For header view
            }
            itemsInSection += title;
            // position - title is the row within the section; at a titled section's header
            // position it is -1.
            if(position < itemsInSection) {
                return sectionedData.getItem(s, position - title);
            }
            position -= itemsInSection;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @Deprecated
    public int getItemViewType(int position) {
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++) {
            int itemsInSection = sectionedData.getRowCount(s);
            String sectionTitle = sectionedData.getSectionTitle(s);
            if(sectionTitle != null) {
                itemsInSection++;
            }

            // now check if position lies in this section
            if(position == 0 && sectionTitle != null) {
                return TYPE_SECTION_HEADER;
            }
            if(position < itemsInSection) {
                // Wrapped row types are shifted by one so they never match TYPE_SECTION_HEADER. A
                // position past the end returns -1.
                return sectionedData.getItemViewType(s, position - (sectionTitle != null ? 1 : 0)) + 1;
            }
            position -= itemsInSection;
        }
        return -1;
    }

    /**
     * Adds row to the summed sizes, headers included, of the sections before section. For example,
     * with titled sections of 2 rows, row 1 of section 1 gives 3 + 1 = 4. A section index the loop
     * never reaches returns 0.
     */
    @Deprecated
    public int getPositionFromSectionAndRow(int section, int row)
    {
        int ret = 0;
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++)
        {
            int itemsInSection = sectionedData.getRowCount(s);
            if(sectionedData.getSectionTitle(s) != null)
            {
                itemsInSection++;
            }
            if(s == section)
            {
                return ret + row;
            }
            ret += itemsInSection;
        }
        return 0;
    }

    /**
     * Returns the position left after earlier sections are subtracted, so in a titled section the
     * header gives 0 and the first data row gives 1. Past the end it returns 0.
     */
    @Deprecated
    public int getRowInSectionForPosition(int position)
    {
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++)
        {
            int itemsInSection = sectionedData.getRowCount(s);
            String sectionTitle = sectionedData.getSectionTitle(s);
            if(sectionTitle != null)
            {
                itemsInSection++;
            }
            if(position == 0 && sectionTitle != null)
            {
                return 0;
            }
            if(position < itemsInSection)
            {
                return position;
            }
            position -= itemsInSection;
        }
        return 0;
    }

    /**
     * Returns the section that holds position, counting its header, or -1 when position lies past
     * the last section.
     */
    @Deprecated
    public int getSectionForPosition(int position)
    {
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++)
        {
            int itemsInSection = sectionedData.getRowCount(s);
            String sectionTitle = sectionedData.getSectionTitle(s);
            if(sectionTitle != null)
            {
                itemsInSection++;
            }
            if(position == 0 && sectionTitle != null)
            {
                return s;
            }
            if(position < itemsInSection)
            {
                return s;
            }
            position -= itemsInSection;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View ret = null;
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        for(int s = 0; s < numSections; s++)
        {
            int itemsInSection = sectionedData.getRowCount(s);
            String sectionTitle = sectionedData.getSectionTitle(s);
            if(sectionTitle != null)
            {
                itemsInSection++;
            }
            // Headers come from getHeader, and data rows go to the wrapped adapter with the header
            // slot removed from the row index. Past the end, null is returned.
            if(position == 0 && sectionTitle != null)
            {
                return getHeader(s, convertView, parent);
            }
            if(position < itemsInSection)
            {
                return sectionedData.getView(s, position - (sectionTitle != null ? 1 : 0), convertView, parent);
            }
            position -= itemsInSection;
        }
        return ret;
    }

    @Override
    @Deprecated
    public int getViewTypeCount() {
        // One extra type is kept for headers, and a wrapped count below 1 is raised to 1, so the
        // result is at least 2.
        int ret = sectionedData.getViewTypeCount();
        if(ret < 1)
        {
            ret = 1;
        }
        return ret + 1;
    }

    @Override
    public boolean isEmpty() {
        // Empty means no data rows at all; header rows alone do not count.
        int ret = 0;
        int numSections = sectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections += 1;
        }
        for(int i = 0; i < numSections; i++)
        {
            ret += sectionedData.getRowCount(i);
        }
        return ret == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Deprecated
    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable. Positions past the end get type -1 and so are reported as
        // enabled.
        return getItemViewType(position)!= TYPE_SECTION_HEADER;
    }

    @Deprecated
    private View getHeader(int section, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. ListView only passes a view of the same view
        // type, and getItemViewType fixes that type at 0 for headers.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.deprecated_list_header, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.list_header_title);
        if(tv != null)
        {
            String title = sectionedData.getSectionTitle(section);
            // A null title hides the text view, though getView only calls this for titled
            // sections.
            if(title == null)
            {
                tv.setVisibility(View.GONE);
            }
            else
            {
                tv.setVisibility(View.VISIBLE);
                tv.setText(title);
            }
        }
        return convertView;
    }
}
