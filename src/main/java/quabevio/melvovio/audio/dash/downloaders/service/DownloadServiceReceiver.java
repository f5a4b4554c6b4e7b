/*
 * Turns broadcasts carrying a download or library event into posts on an in-process event bus.
 * onReceive looks in the intent extras for a key equal to one event class's type constant, reads
 * the JSON string stored under that key, rebuilds the event with Gson and posts it. Audio download
 * events go to the audio bus, and the library reload event goes to the library bus. Only the first
 * matching key in the chain is handled, so an intent carrying several keys still yields one event.
 */
package quabevio.melvovio.audio.dash.downloaders.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DownloadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one whose extras hold none of the six keys, is ignored without error.
        if ( intent != null ) {
            // The keys are checked in a fixed order: book status, task info, product status,
            // controller finished, audio pub status, then library reload. A key earlier in this
            // order wins over a later one.
            if (intent.getExtras() != null && intent.getExtras().containsKey(BookDownloadStatusEvent.type)) {
                // The anonymous TypeToken subclass captures the concrete event class, so Gson
                // knows which type to build from the JSON. Each later branch repeats these four
                // steps with its own class and key.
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
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(AudioPubDownloadStatusEvent.type)) {
                TypeToken tt = new TypeToken<AudioPubDownloadStatusEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(AudioPubDownloadStatusEvent.type);
                AudioPubDownloadStatusEvent event = gson.fromJson(json, typ);
                EventBusAudio.getDefault().post(event);
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(LibraryReloadEvent.type)) {
                TypeToken tt = new TypeToken<LibraryReloadEvent>() {};
                Type typ = tt.getType();
                Gson gson = new Gson();
                String json = intent.getExtras().getString(LibraryReloadEvent.type);
                LibraryReloadEvent event = gson.fromJson(json, typ);
                EventBusLibrary.getDefault().post(event);
            }
        }
    }
}
