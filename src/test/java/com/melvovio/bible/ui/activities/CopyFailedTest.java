/*
 * Runs the storage-move failure screen under Robolectric. CopyFailed.show launches it from a plain
 * activity, and the intent it starts is captured and used to build the screen. The test checks the
 * message for a move to the SD card, the blocked back key and the Continue button, then swaps the
 * STATE extra to check the message for a move to internal storage.
 */
package com.melvovio.bible.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.melvovio.bible.util.storageStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

/** The screen shown when moving the library between storages fails. */
@RunWith(AndroidJUnit4.class)
public class CopyFailedTest {

    @Test
    public void failedMoveNamesItsDirectionAndContinuesOnlyToTheMainScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CopyFailed.show(caller, storageStates.STATE_MOVESD);
        // This intent is kept and reused below, so the second case differs only in its STATE
        // extra.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CopyFailed screen = Robolectric.buildActivity(CopyFailed.class, intent).setup().get();

        assertEquals(screen.getString(com.melvovio.core.R.string.file_transfer_failed_to_sdcard), ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        // back does not leave the screen
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returning true only says the key was consumed, so isFinishing confirms the
        // screen really stayed open.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.Continue).performClick();
        assertTrue(screen.isFinishing());
        // Continue must both finish the screen and start the main activity with the copy-complete
        // flag set to true; the false default makes a missing extra fail the check.
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuabeVioMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(StorageCopy.INTERNALEXTERNALCOPYCOMPLETE, false));

        // A new activity is built from the changed intent rather than reusing the one already
        // finishing.
        intent.putExtra("STATE", storageStates.STATE_MOVEINTERNAL);
        screen = Robolectric.buildActivity(CopyFailed.class, intent).setup().get();
        assertEquals(screen.getString(com.melvovio.core.R.string.file_transfer_failed_to_internal), ((TextView) screen.findViewById(R.id.textView)).getText().toString());
    }
}
