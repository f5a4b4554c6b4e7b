/*
 * Runs startup work on a background thread. On the very first run it saves a set of default
 * settings and mirrors them into the default shared preferences as strings. Then, depending on the
 * three flags passed to the constructor, it rescans reading templates and reading plans. It either
 * rebuilds the local library from a file scan or, when no library rescan is asked for, only
 * refreshes DRM data if it is stale. The background result is always false, and onPostExecute does
 * nothing with it.
 */
package com.melvovio.bible.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.android.ConsoleLogger;
import core.otRelatedContent.config.RCUserQueryProvider;

import unnamed.DailyReadingManager;
import unnamed.SettingsManager;

public abstract  class InitTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = InitTask.class.getSimpleName();
    /**
     * Used for the shared-preferences lookups in both the settings setup and the template rescan.
     */
    private final Context mContext;
    private final boolean mRescanReadingPlans;
    private final boolean mRescanReadingTemplates;
    private final boolean mRescanLibary;

    @Override
    public void onPostExecute(Boolean Param){

    }

    @Override
    public Boolean doInBackground(Void... Param) {

        // rename this thread
        Thread curThread = Thread.currentThread();
        // Gives the worker thread a readable name, such as the class name plus " id=" and the
        // thread id, so it can be told apart in logs and dumps.
        curThread.setName(this.getClass().getName() + " id=" + curThread.getId());

        // A failure in the defaults setup is only logged; the rescans and the library step still
        // run.
        try {
            // first run initializations
            doDefaultSettingsSetup();
        } catch (Exception e) {
            ConsoleLogger.loge(TAG, "Error during initialization", e);
        }

        if (mRescanReadingTemplates){
            rescanReadingTemplates();
        }
        if (mRescanReadingPlans){
            rescanReadingPlans();
        }

        // Full rebuild: a complete local scan, then the local files are reset from that scan, then
        // related-content sections are rescanned, in that order.
        if (mRescanLibary) {
            otLibrary.getInstance().completeLocalScan("InitTask-InitializeLibrary");
            otLibrary.getInstance().resetLocalFiles("InitTask-RebuildLibraryFromDocumentScan");
            RCUserQueryProvider.Instance().RescanSections();
        } else {
            DRMManager.getInstance().refreshIfStale();
        }
        return false;
    }

    /**
     * Each flag maps to one rescan step in doInBackground: reading plans, reading templates, and
     * the library.
     */
    public InitTask(Context context, boolean bDailyReadingPlans, boolean bAddReadingTemplates, boolean rescanLibary){
        mContext = context;
        mRescanReadingPlans = bDailyReadingPlans;
        mRescanReadingTemplates = bAddReadingTemplates;
        mRescanLibary = rescanLibary;
    }

    private void doDefaultSettingsSetup() {

        // have the startup check been run already
	    if (SettingsManager.getInstance().readBool(1267, true)) {
            SettingsManager.getInstance().saveBool(1267, false, true);

            SettingsManager.getInstance().saveInt64(1252, true, ( long ) 0 );
            SettingsManager.getInstance().saveInt64(126, true, ( long ) 1 );
            SettingsManager.getInstance().saveInt64(127, true, ( long ) 1 );
            SettingsManager.getInstance().saveInt64(131, true, ( long ) 1 );
            SettingsManager.getInstance().saveInt64(158, true, ( long ) 1 );

            // mirror the defaults into the shared preferences
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences( mContext ).edit();
            // The preference keys reuse the same ids as the settings, and each value is stored as
            // a string: "0" for 1252 and "1" for the rest.
            edit.putString("linkbible-1252", Integer.toString(0));
            edit.putString("link-126", Integer.toString(1));
            edit.putString("link-127", Integer.toString(1));
            edit.putString("link-131", Integer.toString(1));
            edit.putString("link-158", Integer.toString(1));
            // apply() writes the preferences asynchronously, so this thread is not blocked on
            // disk.
            edit.apply();
        }
    }

    private void rescanReadingPlans(){
        if (mRescanReadingPlans){
            DailyReadingManager rpm = DailyReadingManager.getInstance();
            rpm.setReadingPlansNeedUpdate(true);
            // Marks plans for update first, then repairs duplicate assignments.
            rpm.repairDuplicateAssignments();
        }
    }

    private void rescanReadingTemplates(){
        // Returns early only when the default templates were already added and no template rescan
        // was requested.
        if(PreferenceManager.getDefaultSharedPreferences( mContext )
                .getBoolean("added-default-templates", false)
                && !mRescanReadingTemplates){
            return;
        }

        NrpUtil.INSTANCE.rescanReadingTemplates(this.mContext);
    }

}
