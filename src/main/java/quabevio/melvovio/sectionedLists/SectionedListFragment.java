/*
 * List fragment that shows a SectionedListAdapter through a SectionedListToListAdapter and maps
 * flat click positions back to a section and row. setSectionedListAdapter must run before any
 * click, because onListItemClick reads mSectionedData. Subclasses override the five-argument
 * onListItemClick to handle clicks.
 */
package quabevio.melvovio.sectionedLists;

import android.view.View;
import android.widget.ListView;

import quabevio.melvovio.fragments.OTListFragment;

@Deprecated
public abstract class SectionedListFragment extends OTListFragment
{
    protected SectionedListAdapter mSectionedData;
    public SectionedListToListAdapter mAdapter = null;
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A source with zero sections is walked as a single section 0, the same way the adapter's
        // own lookups do it.
        int numSections = mSectionedData.getSectionCount();
        if(numSections == 0)
        {
            numSections++;
        }
        // Each pass takes off the section's rows plus its header slot if it has a title. For
        // example, with two titled sections of 2 and 3 rows, position 4 minus 3 for section 0
        // leaves 1, and removing the header gives section 1, row 0.
        for(int s = 0; s < numSections; s++)
        {
            int rows = mSectionedData.getRowCount(s);
            int title = 0;
            String sectionTitle = mSectionedData.getSectionTitle(s);
            if(sectionTitle != null)
            {
                title++;
            }
            // A click on a titled section's header ends the loop without calling the section/row
            // handler.
            if(position == 0 && sectionTitle != null)
            {
                break;
            }
            int sectionItems = rows + title;
            if(position < sectionItems)
            {
                onListItemClick(l, v, s, position - title, id);
                return;
            }
            position -= sectionItems;
        }
    }

    @Deprecated
    public void onListItemClick(ListView l, View v, int section, int row, long id)
    {
        //no implementation, so subclasses don't have to implement new method
    }
    
    @Deprecated
    public void setSectionedListAdapter(SectionedListAdapter adapter)
    {
        mSectionedData = adapter;
        if (mSectionedData != null) {
            mAdapter = new SectionedListToListAdapter(getActivity(), mSectionedData);
        } else {
            mAdapter = null;
        }
        // A null adapter clears both mSectionedData and mAdapter.
        super.setListAdapter(mAdapter);
    }
}
