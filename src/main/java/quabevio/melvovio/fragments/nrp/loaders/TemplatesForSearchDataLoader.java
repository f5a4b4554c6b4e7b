/*
 * Fetches template search results for one query string on a background thread. Each JSON entry in
 * the response's "templates" array becomes a TemplateRecord, and the records are returned wrapped
 * in TemplatesForSearchData.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;

import unnamed.ComparableObject;
import unnamed.JsonArrayList;
import unnamed.JsonObjectWrapper;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.ObjectArray;
import unnamed.SourceBackedSettings;
import unnamed.StringUtil;
import unnamed.TemplateRecord;
import unnamed.UrlBuilder2;

/**
 * Loader that retrieves the data from the Reading Plans api for templatessearch
 */
public class TemplatesForSearchDataLoader extends AsyncTaskLoader<TemplatesForSearchData> {
        private final String searchQuery;
        public TemplatesForSearchDataLoader(Context context, String searchQuery)
        {
            super(context);
            this.searchQuery = searchQuery;
        }

        /**
         * Each start sends a new network request instead of reusing a previous result.
         */
        @Override
        public void onStartLoading()
        {
            forceLoad();
        }
        @Override
        public TemplatesForSearchData loadInBackground()
        {

            // The query is URL-encoded before it is appended after q=, so spaces and symbols in it
            // cannot break the query string.
            String url = UrlBuilder2.buildUrl("www.", "bibleapp.example", "/api/", "daily_reading_v2.php?",
                    "type=search&q=",  StringUtil.urlEncode(new OtString (searchQuery)).buffer.toString() );
            JsonObjectWrapper objects = ComparableObject.asType(SourceBackedSettings.queryDevotionalSupport(new OtString(url)), JsonObjectWrapper.class);
            JsonArrayList templates = null;
            // If there is no parsed object or no templates array, the loop is skipped and an empty
            // result is returned instead of null.
            if(objects != null) {
                 templates = objects.getArray("templates");
            }
            ObjectList2 list = new ObjectList2(TemplateRecord.class);
            if(templates != null && templates.array.length() > 0)
            {
                for (int i = 0; i < templates.array.length(); i++)
                {
                    JsonObjectWrapper entry = templates.getObjectAt(i);
                    // Null entries in the array are skipped, so the result can be shorter than the
                    // array.
                    if (entry != null)
                    {
                        TemplateRecord rec = new TemplateRecord(entry);
                        list.addItem(rec);
                    }
                }
            }
            ObjectArray puff = list.toTypedList();
            return new TemplatesForSearchData(puff);
        }
    }
