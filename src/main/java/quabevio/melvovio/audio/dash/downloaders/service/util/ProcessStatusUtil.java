/*
 * Keeps app-wide status flags and a JSON list of TaskInfo objects in one SharedPreferences file
 * opened with MODE_MULTI_PROCESS, so a value written by one component can be read by another. Each
 * getter and setter reopens the preferences rather than holding them in a field. Setters write
 * with apply(), which saves to disk in the background. shouldPost combines the running and
 * foreground flags into one decision.
 */
package quabevio.melvovio.audio.dash.downloaders.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProcessStatusUtil
{
    static String filename = "biblereaderrunning";
    static String running = "running";
    static String forground = "forground";
    static String downloadstate = "downloadstate";
    Context context;

    public ProcessStatusUtil(Context context)
    {
        this.context = context;
    }

    //getters
    public synchronized boolean getQuabeVioForgroundStatus()
    {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(forground, false);
    }

    public synchronized boolean getQuabeVioRunningStatus()
    {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(running, false);
    }

    /**
     * Returns an empty, non-null list when no state has been stored yet; otherwise it rebuilds the
     * list from the stored JSON string.
     */
    public synchronized List<TaskInfo> getCurrentDownloadState()
    {
        List<TaskInfo> taskInfoList = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        String json = prefs.getString(downloadstate, null);
        if(json !=null)
        {
            // The anonymous TypeToken subclass keeps the List<TaskInfo> element type, which would
            // otherwise be lost to erasure, so Gson can build TaskInfo objects instead of generic
            // maps.
            Type type = new TypeToken<List<TaskInfo>>(){}.getType();
            Gson gson = new Gson();
            taskInfoList = gson.fromJson(json, type);
        }
        return taskInfoList;
    }

    public synchronized boolean getDownloadState()
    {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(forground, false);
    }

    //setters
    public synchronized void setQuabeVioForgroundStatus(boolean status)
    {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean(forground,status).apply();
    }

    public synchronized void setQuabeVioRunningStatus(boolean status)
    {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean(running,status).apply();
    }

    /**
     * Serializes the whole list and replaces any earlier value, so callers must pass the complete
     * current state, not just changed tasks.
     */
    public synchronized void setCurrentDownloadState(List<TaskInfo> taskInfoList)
    {
        Gson gson = new Gson();
        String json = gson.toJson(taskInfoList);
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        prefs.edit().putString(downloadstate, json).apply();
    }

    /**
     * True only when both flags are set; since each defaults to false, a fresh install with
     * nothing stored returns false.
     */
    public synchronized boolean shouldPost()
    {
        boolean broadcast = false;
        boolean appIsRunning = getQuabeVioRunningStatus();
        boolean appIsForground = getQuabeVioForgroundStatus();

        if(appIsRunning && appIsForground)
        {
            broadcast = true;
        }

        return broadcast;
    }
}
