/*
 * Joins several ListView adapters into one list, each shown under a titled header row. Sections
 * keep the order they were added in; each takes one header position followed by its adapter's
 * rows, and getItem, getItemViewType and getView all walk the sections with that layout. Header
 * views come from the headers adapter and item views from the section's own adapter, while one
 * shared observer re-notifies this adapter whenever any section's data changes.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.google.common.collect.Maps;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter
{
    private static final String TAG = "SeparatedListAdapter";
    private static void logd(String message) {
        Log.d(TAG, message);
    }
    /**
     * Titles in the order sections were added, so the section index counted in getView picks the
     * matching header.
     */
    public final BetterArrayAdapter<String> headers;

    /**
     * Keyed by title; a repeated title replaces the earlier adapter here but is appended to
     * headers again.
     */
    public final Map<String,Adapter> sections = Maps.newLinkedHashMap();
    public static final int TYPE_SECTION_HEADER = -1;
    private final DataSetObserver mObserver;

    public SeparatedListAdapter(Context context)
    {
        // Any section change shifts the positions of later sections, so the whole combined list is
        // re-notified.
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

        };

        headers = new BetterArrayAdapter<String>(context,R.layout.list_header) {
            @Override
            public void bindView(View view, Context context, int position)
            {
                TextView tv= view.findViewById(R.id.list_header_title);
                tv.setText(getItem(position));
            }
        };
    }

    public void addSection(String section, Adapter adapter)
    {
        headers.add(section);
        sections.put(section, adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public int getCount()
    {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : sections.values()) {
            // A section with no rows still counts its header: sections of 2 and 0 rows give 3 + 1
            // = 4.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position)
    {
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            // Example with sections A (2 rows) and B (3 rows): position 0 gives title A, 1–2 give
            // A's rows 0–1, 3 gives title B, and 4 becomes 1 after subtracting A's 3 and gives B's
            // row 0.
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return section;
            }

            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position is in this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // else jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Positions past the end also report -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int sectionnum = 0;
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position is inside this section
            if (position == 0) {
                // Headers are always built fresh and tagged so a later getView can tell them apart
                // from item views.
                View v = headers.getView(sectionnum,null,parent);
                v.setTag(R.id.sectionType, TYPE_SECTION_HEADER);
                logd("header view");
                return v;
            }

            if (position < size) {
                if (convertView != null) {
                    // The tag records which section built the view; a view from another section is
                    // dropped so each section adapter only ever reuses its own views, and every
                    // view returned here carries that tag.
                    int tagSection = (Integer)convertView.getTag(R.id.sectionType);
                    if (tagSection != sectionnum) {
                        logd("discarded recycled view " + sectionnum + " is not " + tagSection);
                        convertView = null;
                    } else {
                        logd("recycled a view in section " + sectionnum);
                    }
                } else {
                    logd("no view given to recycle");
                }
                View v = adapter.getView(position - 1, convertView, parent);
                v.setTag(R.id.sectionType, sectionnum);
                return v;
            }

            // otherwise jump into next section
            position -= size;
            ++sectionnum;
        }
        return null;
    }

}
