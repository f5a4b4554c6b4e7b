/*
 * Shows a screen telling the user that moving app files between internal storage and the SD card
 * failed. The state passed in picks which direction's message to show. Its only exit is a Continue
 * button, which reopens the main activity flagged as copy-complete.
 */
package com.melvovio.bible.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import com.melvovio.bible.util.storageStates;

public class CopyFailed extends Activity{

    public void returnToMainActivity(View view) {
        finish();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.putExtra(StorageCopy.INTERNALEXTERNALCOPYCOMPLETE,true);
        this.startActivity(i);
    }

    /**
     * Passes the storage state as the "STATE" extra, which onCreate reads back.
     */
    public static void show(Activity activity, int state){
		Intent activityy = new Intent(activity, CopyFailed.class);
		Bundle extras = new Bundle();
		extras.putInt("STATE", state);
		activityy.putExtras(extras);
		activity.startActivity(activityy);
	}

    @Override
	public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Needs the "STATE" extra that show() adds; starting this activity without extras leaves
        // getExtras() null.
        int state = getIntent().getExtras().getInt("STATE");

        setContentView(R.layout.storagecopy_failed);
        TextView Source = findViewById(R.id.textView);
        Button continuebtn = findViewById(R.id.Continue);

		// Only STATE_MOVESD selects the SD-card message; every other state shows the
		// internal-storage message.
		if(state ==  storageStates.STATE_MOVESD) {
            Source.setText(getResources().getString(com.melvovio.core.R.string.file_transfer_failed_to_sdcard));
        }
		else {
            Source.setText(getResources().getString(com.melvovio.core.R.string.file_transfer_failed_to_internal));
        }
        continuebtn.setOnClickListener(view -> returnToMainActivity(view));
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes every key event, including Back, so the Continue button is the only way off
        // this screen.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
}
