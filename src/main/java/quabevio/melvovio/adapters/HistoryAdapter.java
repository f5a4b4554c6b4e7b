/*
 * Flattens a sectioned reading history into one list where each section's header is followed by
 * its rows. Counts and items are worked out on every call by walking the controller's sections, so
 * they follow the controller's current data. Headers are text items and rows are history events,
 * each with its own layout, and headers cannot be selected. Rows show the visit time and the
 * document title with its location, and reloadData applies a limit from the app session and
 * reloads the controller.
 */
package quabevio.melvovio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

import core.otBook.library.otLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AppSession;
import unnamed.OtString;
import unnamed.LibraryProduct;
import unnamed.HistoryController;
import unnamed.HistoryEvent;
import unnamed.ReadingLocation;

public class HistoryAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = -1;
    public static final int TYPE_SECTION_ROW = -2;

    private static final int VIEW_TYPE_COUNT = 2;
    private final LayoutInflater mInflater;
    private final SimpleDateFormat mSDF;
    private final HistoryController mFetchController;

    public HistoryAdapter(HistoryController aController, LayoutInflater aInflater) {
        mFetchController = aController;
        mInflater = aInflater;
        mSDF = new SimpleDateFormat("h:mm a", Locale.US);
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = mFetchController.getSectionCount();
        for (int i = 0; i < sections; i++) {
            count += mFetchController.getRowCount(i);
        }
        // Each section adds one header plus its rows; sections of 2 and 3 rows give 2 + 5 = 7.
        return sections + count;
    }

    @Override
    public Object getItem(int position) {
        int sections = mFetchController.getSectionCount();
        // lastEnd is the last position used so far. With sections of 2 and 3 rows, position 0 is
        // header 0, 1 and 2 are its rows, 3 is header 1, and 4 to 6 are its rows; position 5 gives
        // row 5 - 3 - 1 = 1. Positions past the end give null.
        int lastEnd = -1;
        for (int i = 0; i < sections; i++) {
            if (position == ++lastEnd)
                return mFetchController.getSectionHeader(i);
            int end = (int) mFetchController.getRowCount(i) + lastEnd;
            if (position <= end)
                return mFetchController.getRow(i, position - lastEnd - 1);
            lastEnd = end;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof OtString)
            return TYPE_SECTION_HEADER;
        if (item instanceof HistoryEvent)
            return TYPE_SECTION_ROW;
        // 0 covers anything else, including null past the end.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        if (item instanceof OtString) {
            if (convertView == null) {
                // A recycled view is reused as is; only a null one is inflated.
                convertView = mInflater.inflate(R.layout.list_header, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.list_header_title);
            tv.setText(((OtString) item).value);
            return convertView;
        }
        if (item instanceof HistoryEvent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_simple_two_lines, null);
            }
            HistoryEvent entry = (HistoryEvent) item;
            Calendar c = Calendar.getInstance();
            // The cast truncates the seconds value to whole seconds before it is turned into
            // milliseconds.
            long timestamp = (long) entry.getDoubleAtColumnNamed("timestamp") * 1000L;
            c.setTimeInMillis(timestamp);
            // Formats as US 12-hour time, e.g. 3:05 PM.
            String time = mSDF.format(c.getTime());
            LibraryProduct doc = otLibrary.Instance().getDocument((int) entry.getInt64AtColumnNamed("productId"));
            ReadingLocation location = entry.GetLocation();
            String locationStr = "";
            // Any failure while getting the location name leaves it empty.
            try {
                OtString displayString = location.getLocation().getDisplayName(false);
                locationStr = displayString.value;
            } catch (Throwable t) {
            }
            // A non-empty location is appended after a dash, e.g. "Title - Location".
            if (locationStr.length() < 1) {
                locationStr = "";
            } else {
                locationStr = " - " + locationStr;
            }
            String lineText = null;
            // A document no longer in the library gets a fixed message with no location.
            if (doc == null) {
                lineText = "This Document has been removed.";
            } else {
                String customTitle = doc.GetTitle();
                if (customTitle == null) {
                    lineText = doc.GetTitle() + locationStr;
                } else {
                    lineText = doc.GetTitle() + locationStr;
                }
            }
            // The event is stored as the view's tag so it can be read back from the view.
            convertView.setTag(entry);
                    ((TextView) convertView.findViewById(R.id.title)).setText(time);
            ((TextView)convertView.findViewById(R.id.sub_title)).setText(lineText);
            return convertView;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers cannot be selected; rows and unknown types can.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    public void reloadData() {
        // Reads the limit as a long from the session with default 0, narrows it to int, then
        // reloads.
        int limit = (int) AppSession.getInstance().getLong(1236, 0);
        mFetchController.setLimit(limit);
        mFetchController.reload();
    }
}
