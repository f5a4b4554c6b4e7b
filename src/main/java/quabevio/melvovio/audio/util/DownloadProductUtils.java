/*
 * Sends download, cancel and delete commands for audio products to DashAudioDownloadService as
 * foreground-service intents. Per-book commands go through startServiceWithAction, which puts the
 * product id, Bible flag, book index and list position on the intent and then notifies an optional
 * AudioItemChange; the overloads without that argument pass null. The methods ending in All walk
 * the audiobook's book sort indexes and issue one per-book command for each book whose download
 * status qualifies, while the Product methods send one product-wide action carrying only the
 * product id.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import quabevio.melvovio.audio.AudioItemChange;
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;

import unnamed.BibleVerseStore;
import unnamed.CompositeHandler;
import unnamed.DatabaseConnection;
import unnamed.LongArrayList;
import unnamed.ProductModel;

public class DownloadProductUtils {

    public static void cancelDownloadBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position, AudioItemChange change) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE, change);
    }

    public static void downloadBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position, AudioItemChange change) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_DOWNLOAD_BOOK_OF_BIBLE, change);
    }

    public static void removeBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position, AudioItemChange change) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_DELETE_BOOK_OF_BIBLE, change);
    }


    public static void downloadBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_DOWNLOAD_BOOK_OF_BIBLE, null);
    }

    public static void cancelDownloadBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE, null);
    }

    public static void removeBook(Context context, long product_id, boolean bibleBook, int bookIndex, int position) {
        startServiceWithAction(context, product_id, bibleBook, bookIndex, position, DashAudioDownloadService.ACTION_DELETE_BOOK_OF_BIBLE, null);
    }


    /**
     * Cancels every book whose status pair has first set to false, the books downloadAll would
     * start. The position passed on is the loop index i, not the sort index, and the audiobook
     * object is used as both a DatabaseConnection and a ProductModel, so the lookup must return
     * something of both types.
     */
    public static void cancelDownloadAll(Context context, long product_id, AudioItemChange change) {
        CompositeHandler audioBook = AudioUtil.INSTANCE.GetAudioBook(product_id);
        BibleVerseStore vs = new BibleVerseStore((DatabaseConnection) audioBook);
        LongArrayList sortIndexes = vs.bookSortIndexes();
        ProductDownloadStatus status = new ProductDownloadStatus(product_id);
        for (int i = 0; i < sortIndexes.size; i++) {
            int sortIndex = (int) sortIndexes.values[i];
            if (!status.get(sortIndex).first) {
                DownloadProductUtils.cancelDownloadBook(context, product_id, ((ProductModel) audioBook).hasBibleFlag(), sortIndex, i, change);
            }
        }
    }

    /**
     * Product-wide action: no book, Bible or position extras are set, so the service receives only
     * the product id.
     */
    public static void cancelDownloadProduct(Context context, long product_id) {
        Intent startIntent = new Intent(context, DashAudioDownloadService.class);
        startIntent.putExtra("product", product_id);
        startIntent.setAction(DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_PRODUCT);
        ContextCompat.startForegroundService(context, startIntent);
    }

    public static void deleteProduct(Context context, long product_id) {
        Intent startIntent = new Intent(context, DashAudioDownloadService.class);
        startIntent.putExtra("product", product_id);
        startIntent.setAction(DashAudioDownloadService.ACTION_DELETE_PRODUCT);
        ContextCompat.startForegroundService(context, startIntent);
    }


    /**
     * Starts each book whose status pair has first set to false; sort indexes 3, 7 and 9 with only
     * 7 flagged send two intents, with positions 0 and 2.
     */
    public static void downloadAll(Context context, long product_id, AudioItemChange change) {
        CompositeHandler audioBook = AudioUtil.INSTANCE.GetAudioBook(product_id);
        BibleVerseStore vs = new BibleVerseStore((DatabaseConnection) audioBook);
        LongArrayList sortIndexes = vs.bookSortIndexes();
        ProductDownloadStatus status = new ProductDownloadStatus(product_id);
        for (int i = 0; i < sortIndexes.size; i++) {
            int sortIndex = (int) sortIndexes.values[i];
            if (!status.get(sortIndex).first) {
                DownloadProductUtils.downloadBook(context, product_id, ((ProductModel) audioBook).hasBibleFlag(), sortIndex, i, change);
            }
        }
    }

    public static void downloadProduct(Context context, long product_id) {
        Intent startIntent = new Intent(context, DashAudioDownloadService.class);
        startIntent.putExtra("product", product_id);
        startIntent.setAction(DashAudioDownloadService.ACTION_DOWNLOAD_PRODUCT);
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * Reverse filter: only books whose status pair has first set to true are sent a delete.
     */
    public static void removeAll(Context context, long product_id, AudioItemChange change) {
        CompositeHandler audioBook = AudioUtil.INSTANCE.GetAudioBook(product_id);
        BibleVerseStore vs = new BibleVerseStore((DatabaseConnection) audioBook);
        LongArrayList sortIndexes = vs.bookSortIndexes();
        ProductDownloadStatus status = new ProductDownloadStatus(product_id);
        for (int i = 0; i < sortIndexes.size; i++) {
            int sortIndex = (int) sortIndexes.values[i];
            if (status.get(sortIndex).first) {
                DownloadProductUtils.removeBook(context, product_id, ((ProductModel) audioBook).hasBibleFlag(), sortIndex, i, change);
            }
        }
    }

    /**
     * ContextCompat.startForegroundService calls startForegroundService on API 26 and later and
     * startService before that. The change callback runs as soon as the intent is handed off,
     * before the service has acted on it, so listeners are told at once, not when the work
     * finishes.
     */
    private static void startServiceWithAction(Context context, long product_id, boolean bibleBook, int bookIndex, int listItemPosition, String action, AudioItemChange change) {
        Intent startIntent = new Intent(context, DashAudioDownloadService.class);
        startIntent.putExtra("product", product_id);
        startIntent.putExtra("bible", bibleBook);
        startIntent.putExtra("book", bookIndex);
        startIntent.putExtra("index", listItemPosition);
        startIntent.setAction(action);
        ContextCompat.startForegroundService(context, startIntent);
        if (change != null) {
            change.itemChanged(listItemPosition);
        }
    }
}
