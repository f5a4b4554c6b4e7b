/*
 * Keeps a per-product download record that maps a track ID to whether it succeeded and its size in
 * bytes, backed by a JSON file that AudioCache provides. The file is read once in the constructor,
 * and each add or remove rewrites the whole map to it. The counting and lookup methods read only
 * the in-memory map. File access is serialized within the process by a static lock and marked with
 * a shared file lock for reading and an exclusive one for writing.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.util.Pair;

import quabevio.melvovio.audio.dash.util.AudioCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileLock;
import java.util.HashMap;

public class ProductDownloadStatus {
    /**
     * Static, so loads and saves of every product run one at a time.
     */
    private static final Object lock = new Object();
    private final File file;
    long product;

    /**
     * Key is a track ID; the pair holds whether that track succeeded and its size in bytes.
     */
    HashMap<Long, Pair<Boolean, Long>> mMap = new HashMap<>();

    public ProductDownloadStatus(long product) {
        super();
        this.product = product;

        file = AudioCache.getInstance().getProductDownoadStatus(Long.toString(product));
        load();
    }

    /**
     * Any failure, such as a missing file on first use, is printed and leaves the map as it was.
     * If the file is empty or holds JSON null, mMap becomes an empty map.
     */
    private void load() {
        synchronized (ProductDownloadStatus.lock) {

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream inputStream = new FileInputStream(this.file);
                // Shared lock over the whole file, so it coexists with other readers but waits for
                // an exclusive lock held by a writer.
                FileLock lock = inputStream.getChannel().lock(0L, Long.MAX_VALUE,
                        true);
                byte b[] = new byte[1024];
                int len;
                while ((len = inputStream.read(b)) > 0) {
                    bos.write(b, 0, len);
                }
                // Decoded with the platform default charset, matching getBytes in persist.
                String j = new String(bos.toByteArray());
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<Long, Pair<Boolean, Long>>>() {
                }.getType();

                mMap = gson.fromJson(j, type);
                if (mMap == null) {
                    mMap = new HashMap<>();
                }

                lock.release();
                inputStream.close();
                bos.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FileOutputStream truncates the file as it opens, then the full map is written as JSON under
     * an exclusive lock; failures are printed and the file may be left empty.
     */
    private void persist() {
        synchronized (ProductDownloadStatus.lock) {
            try {
                Gson gson = new Gson();
                String j = gson.toJson(mMap);
                FileOutputStream outputStream = new FileOutputStream(this.file);
                FileLock lock = outputStream.getChannel().lock(0L, Long.MAX_VALUE,
                        false);
                outputStream.write(j.getBytes());
                lock.release();
                outputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier entry for the track and saves at once.
     */
    synchronized public void add(long track, boolean status, long size) {
        mMap.remove(track);
        mMap.put(track, new Pair<>(status, size));
        persist();
    }

    /**
     * Sums the sizes of all entries, failed ones included: entries (true, 100) and (false, 50)
     * give 150.
     */
    synchronized public long bytesDownloaded() {
        long i = 0;
        try {
            for (Long track : mMap.keySet()) {
                Pair<Boolean, Long> p = mMap.get(track);
                i = i + p.second;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes only the file; the in-memory map is kept and a later add or remove writes it back.
     */
    synchronized public void delete() {
        file.delete();
    }

    /**
     * Never returns null; an unknown track reads as (false, 0).
     */
    synchronized public Pair<Boolean, Long> get(long track) {
        Pair<Boolean, Long> p = null;
        try {
            p = mMap.get(track);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (p == null) {
            p = new Pair<>(false, 0L);
        }
        return p;
    }

    synchronized public void remove(long trackid) {
        mMap.remove(trackid);
        persist();
    }

    /**
     * Counts only successful entries: the entries (true, 100) and (false, 50) give 1.
     */
    synchronized public long tracksDownloaded() {
        long i = 0;
        try {
            for (Long track : mMap.keySet()) {
                Pair<Boolean, Long> p = mMap.get(track);
                if (p.first) {
                    i++;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return i;
    }
}
