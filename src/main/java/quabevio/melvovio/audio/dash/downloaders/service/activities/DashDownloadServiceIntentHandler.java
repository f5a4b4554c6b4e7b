/*
 * An activity that takes its launching intent, forwards one download event from the extras to the
 * audio event bus, and closes itself within the same onCreate call. The extras are checked for
 * four keys in a fixed order: book status, task info, product status and controller finished. The
 * JSON string under the first key present is parsed with Gson into that event class and posted.
 * Unlike DownloadServiceReceiver, it does not forward audio pub status or library reload events.
 */
package quabevio.melvovio.audio.dash.downloaders.service.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.events.EventBusAudio;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DashDownloadServiceIntentHandler extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if ( intent != null ) {
            if (intent.getExtras() != null && intent.getExtras().containsKey(BookDownloadStatusEvent.type)) {
                // The TypeToken subclass gives Gson the concrete event type to build. The other
                // three branches repeat this pattern with their own class and key.
                TypeToken tt = new TypeToken<BookDownloadStatusEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(BookDownloadStatusEvent.type);
                BookDownloadStatusEvent event = gson.fromJson(json, typ);
                EventBusAudio.getDefault().post(event);
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(TaskInfoEvent.type)) {
                TypeToken tt = new TypeToken<TaskInfoEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(TaskInfoEvent.type);
                TaskInfoEvent event = gson.fromJson(json, typ);
                EventBusAudio.getDefault().post(event);
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(ProductDownloadStatusEvent.type)) {
                TypeToken tt = new TypeToken<ProductDownloadStatusEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(ProductDownloadStatusEvent.type);
                ProductDownloadStatusEvent event = gson.fromJson(json, typ);
                EventBusAudio.getDefault().post(event);
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(DownloadControllerFinishedEvent.type)) {
                TypeToken tt = new TypeToken<DownloadControllerFinishedEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(DownloadControllerFinishedEvent.type);
                DownloadControllerFinishedEvent event = gson.fromJson(json, typ);
                EventBusAudio.getDefault().post(event);
            }
        }
        // finish runs on every path, including a null intent or no matching key, so the activity
        // never stays open after forwarding.
        finish();
    }

    /**
     * Android creates activities through a public no-argument constructor, so this constructor
     * must stay.
     */
    public DashDownloadServiceIntentHandler() {
    }

}
