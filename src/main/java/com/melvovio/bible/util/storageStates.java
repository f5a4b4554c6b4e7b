/*
 * Keeps a storage-location state machine in default SharedPreferences, plus a cache-clearing flag
 * and build-version change detection. The private constructor loads every value into static fields
 * once, on the first Instance() call. A move goes INTERNAL → MOVESD → EXTERNAL or EXTERNAL →
 * MOVEINTERNAL → INTERNAL. setupMoveState starts it, moveToNextState advances and persists each
 * step, and fixupStateAfterFailure rolls an unfinished move back. FileSystemUtil reads these
 * checks to choose its root path.
 */
package com.melvovio.bible.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import core.otFoundation.application.otApplication;

import unnamed.BlockCache;

public class storageStates {

    /**
     * The state codes are stored as a pair under "storage_state_current" and "storage_state_next".
     */
    public static int STATE_INTERNAL = 0;
    public static int STATE_MOVESD = 1;
    public static int STATE_EXTERNAL = 2;
    public static int STATE_MOVEINTERNAL = 3;

    static int CACHE_CLEARED = 0;
    static int CACHE_NEEDS_CLEARING = 1;

    static int current = 0;
    static int next = 0;
    /**
     * Holds the value read at construction. setClearCacheAfterReboot and cachedCleared write only
     * the stored preference, so CachedNeedsCleared and shouldClearCache see their change only when
     * a new instance loads it.
     */
    static int cache = 0;

    static boolean new_version = false;

    private static storageStates singletonObject;

    static String current_version;
    static String last_version;

    SharedPreferences prefs;

    public static synchronized storageStates Instance()
    {
        if( singletonObject == null )
        {
            singletonObject = new storageStates();
        }
        return singletonObject;
    }

    private storageStates()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());

        current = prefs.getInt("storage_state_current", STATE_INTERNAL);
        next = prefs.getInt("storage_state_next", STATE_INTERNAL);
        cache = prefs.getInt("cache_state", CACHE_CLEARED);

        current_version = otApplication.Instance().GetBuildId().version.value;
        last_version = prefs.getString("nte_version", "");

        // Any difference, including a downgrade, stores the new version and clears
        // "bundle-complete".
        if( !current_version.equalsIgnoreCase( last_version ) )
        {
            // compareTo compares strings character by character, so "2.1" against "2.0" gives a
            // positive result. An empty stored version, as on a first install, never marks an
            // update.
            if( current_version.compareTo(last_version) > 0 && last_version.length() != 0)
            {
                new_version = true;
            }
            last_version = current_version;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nte_version", current_version);

            //  new version force the decompression
            editor.putBoolean("bundle-complete", false);
            editor.commit();
        }
    }

    public boolean isInternal()
    {
        return current == STATE_INTERNAL && next == STATE_INTERNAL;
    }

    public boolean isExternal()
    {
        return current == STATE_EXTERNAL && next == STATE_EXTERNAL;
    }

    public boolean movingtoSdCard()
    {
        return current == STATE_MOVESD;
    }

    public boolean movingtoInternal()
    {
        return current == STATE_MOVEINTERNAL;
    }

    public boolean isCurrentExternal() { return current == STATE_EXTERNAL; }

    /**
     * Starts a move only from a steady state. After the first branch, current is MOVESD, so the
     * isExternal check cannot also fire.
     */
    public void setupMoveState()
    {
        if( isInternal() )
        {
            settNextState( STATE_MOVESD );
            moveToNextState();
        }

        if( isExternal() )
        {
            settNextState( STATE_MOVEINTERNAL );
            moveToNextState();
        }
    }


    public void setClearCacheAfterReboot()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cache_state", CACHE_NEEDS_CLEARING);
        editor.commit();
    }

    public boolean isUpdated()
    {
        return new_version;
    }

    public boolean CachedNeedsCleared() { return cache == CACHE_NEEDS_CLEARING; }

    public void cachedCleared()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cache_state", CACHE_CLEARED);
        editor.commit();
    }

    public int getCurrentState()
    {
        return current;
    }

    /**
     * Advances one step. Steady pairs are saved again unchanged, and an unrecognised pair returns
     * without writing. commit persists synchronously, so the state survives a process kill.
     */
    public void moveToNextState()
    {
        if( current == STATE_INTERNAL && next == STATE_INTERNAL )
        {
            //  startup condition save as state
        }
        else if( current == STATE_INTERNAL && next == STATE_MOVESD )
        {
            current = STATE_MOVESD;
            next = STATE_EXTERNAL;
        }
        else if( current == STATE_MOVESD && next == STATE_EXTERNAL )
        {
            current = STATE_EXTERNAL;
            next = STATE_EXTERNAL;
        }
        else if( current == STATE_EXTERNAL && next == STATE_EXTERNAL )
        {
            //  startup condition, just leave the same
        }

        else if( current == STATE_EXTERNAL && next == STATE_MOVEINTERNAL )
        {
            current = STATE_MOVEINTERNAL;
            next = STATE_INTERNAL;
        }
        else if( current == STATE_MOVEINTERNAL && next == STATE_INTERNAL )
        {
            current = STATE_INTERNAL;
            next = STATE_INTERNAL;
        }
        else
        {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("storage_state_current", current);
        editor.putInt("storage_state_next", next);
        editor.commit();

    }

    /**
     * A move in progress falls back to its starting steady state; any other state is just saved
     * again as it is.
     */
    public void fixupStateAfterFailure()
    {
        //  there was failure, move back the current to next most valid known state...
        if( current == STATE_MOVESD )
        {
            next = current = STATE_INTERNAL;
        }
        if( current == STATE_MOVEINTERNAL )
        {
            next = current = STATE_EXTERNAL;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("storage_state_current", current);
        editor.putInt("storage_state_next", next);
        editor.commit();
    }

    public boolean needsMoving()
    {
        return movingtoSdCard() || movingtoInternal();
    }

    /**
     * Changes only memory: nothing is saved until moveToNextState or fixupStateAfterFailure runs.
     */
    public void settNextState( int novelNext )
    {
        next = novelNext;
    }

    public void configureCache()
    {
        // The preference defaults to true and this code only disables the cache, never re-enables
        // it, under the cache's own lock.
        if (!prefs.getBoolean("Enable Cache", true)) {
            BlockCache blockCache = BlockCache.getInstance();
            synchronized (blockCache.lock) {
                blockCache.enabled = false;
            }
        }
    }

    public boolean shouldClearCache()
    {
        return cache == CACHE_NEEDS_CLEARING;
    }

}
