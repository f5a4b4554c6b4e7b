/*
 * Manages the on-disk tree for cached audio under the current root path's audio/cache folder: one
 * folder per product, a subfolder per document (track), and a product-level "sactuary" folder with
 * one subfolder per document for status files. createCache hands out ExoPlayer SimpleCache objects
 * and keeps them in a static map, so each folder is opened by one instance per process.
 * fixSanctuary moves a sanctuary found inside a track folder to the product-level location; it
 * runs before a track cache is first opened and whenever a sanctuary or status path is requested.
 * Delete, count and size helpers walk folders recursively.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.melvovio.bible.util.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

public class AudioCache
{

    private static final AudioCache ourInstance = new AudioCache();

    //MAPPER
    private static final HashMap<String,SimpleCache> mapper = new HashMap<>();

    public static AudioCache getInstance()
    {
        return ourInstance;
    }

    //ROOT DOWNLOAD RESOURCES
    private final File fileRoot;

    /**
     * Runs once when the class loads, so fileRoot stays fixed at the root path that was current
     * then.
     */
    private AudioCache()
    {
        String rootOfBible = FileSystemUtil.getInstance().getCurrentRootPath(); // used to download to SD card
        File root = new File(rootOfBible+File.separator+"audio"+File.separator+"cache");
        if(!root.exists()){root.mkdir();}
        fileRoot = root;
    }


    /**
     * The SimpleCache is made only on the first call for a product; later calls return the same
     * instance from mapper.
     */
    public SimpleCache createCache(String productId)
    {
        File product = new File(fileRoot+File.separator+productId);
        if(!product.exists()){product.mkdir();} // make the folder

        //check to see if the cache for this product exists
        SimpleCache cache = mapper.get(productId);

        if(cache == null)
        {
            cache = new SimpleCache(product, new NoOpCacheEvictor());
            mapper.put(productId,cache);
        }

        return cache;
    }

    /**
     * On the first request for a track in this process, the sanctuary is migrated out of the track
     * folder before SimpleCache opens that folder; later calls reuse the stored cache and skip the
     * migration.
     */
    public SimpleCache createCache(String productId, String documentId)
    {
        File file = new File(fileRoot+File.separator+productId+File.separator+documentId);
        if(!file.exists()){file.mkdir();} // make the folder

        //check to see if the cache for this product exists
        SimpleCache cache = mapper.get(productId+documentId);

        if(cache == null)
        {
            fixSanctuary(productId, documentId); // moves a sanctuary kept inside the track folder to the product's sanctuary folder
            cache = new SimpleCache(file, new NoOpCacheEvictor());
            mapper.put(productId+documentId,cache);
        }

        return cache;
    }

    /**
     * Source is product/documentId/sactuary and target is product/sactuary/documentId; the target
     * is always created, even when there is nothing to move.
     */
    private void fixSanctuary(String productId, String documentId)
    {
        File sctuaryFolder = new File(fileRoot+File.separator+productId+File.separator+"sactuary"+File.separator+documentId+File.separator);
        if(!sctuaryFolder.exists())
        {
            sctuaryFolder.mkdirs();
        }

        File sactuaryFile = new File(fileRoot+File.separator+productId+File.separator+documentId+File.separator+"sactuary"+File.separator);

        if(sactuaryFile.exists())
        {
            // The source is deleted only when every copy succeeds, so files are kept on a failed copy.
            if(copyDirectory(sactuaryFile, sctuaryFolder))
            {
                deleteFile(sactuaryFile);
            }
        }
    }

    public File createSanctuary(String productId, String documentId)
    {
        File sanctuary = new File(fileRoot+File.separator+productId+File.separator+"sactuary"+File.separator+documentId+File.separator);
        if(!sanctuary.exists())
        {
            sanctuary.mkdirs();
        }

        fixSanctuary(productId,documentId);

        return sanctuary;
    }

    public File createFile(String productId, String documentId)
    {
        File file = new File(fileRoot+File.separator+productId+File.separator+documentId);
        if(!file.exists()){file.mkdir();} // make the folder

        return file;
    }

    /**
     * Migrates first so a status file still in the track folder is moved where this path points;
     * only the path is returned, and the file is not created.
     */
    public File getStatusInSanctuary(String productId, String documentId)
    {
        this.fixSanctuary(productId, documentId);
        File file = new File(fileRoot+File.separator+productId+File.separator+"sactuary"+File.separator+documentId+File.separator+"status.txt");
        return file;
    }

    /**
     * Returns the path only; the file may not exist.
     */
    public File getProductDownoadStatus(String productId)
    {
        File file = new File(fileRoot+File.separator+productId+File.separator+"status.txt");
        return file;
    }

    /**
     * The result reports whether the folder existed before deletion, not whether every delete
     * succeeded.
     */
    public boolean delete(String productId)
    {
        File folder = new File(fileRoot+File.separator+productId);
        boolean exists = folder.exists();
        deleteFile(folder);
        return exists;
    }

    public boolean delete(String productId, String documentId)
    {
        File folder = new File(fileRoot+File.separator+productId+File.separator+documentId);
        boolean exists = folder.exists();
        deleteFile(folder);
        return exists;
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory.
     */
    private void deleteFile(File file)
    {
        if(file!=null && file.exists())
        {
            if(file.isDirectory())
            {
                File[] list = file.listFiles();

                if(list!=null)
                {
                    for(File temp : list)
                    {
                        deleteFile(temp);
                    }
                }
            }
        }

        if(file!=null)
            //noinspection ResultOfMethodCallIgnored
            file.delete();
    }



    public File createCacheFolder(String productId)
    {
        File product = new File(fileRoot + File.separator + productId);
        if(!product.exists()){product.mkdir();}// make the folder

        return product;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 at end of stream. Any Throwable, including
     * failure to open either stream, yields false; each close on the error path sits in its own
     * try because either stream may still be null.
     */
    private boolean copyFile(File source, File destination)
    {
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = null;

        try
        {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            buf = new byte[4096];
            int len;

            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            success = true;
        }
        catch (Throwable e)
        {
            try
            {
                in.close();
            }
            catch (Throwable ex)
            {}

            try
            {
                out.close();
            }
            catch (Throwable ex)
            {}

        }
        return success;
    }

    /**
     * Returns false if any single file copy fails; a missing destination folder is created here.
     */
    private boolean copyDirectory(File source, File destination)
    {
        boolean success = true;
        if (source.isDirectory())
        {
            if(!destination.exists()){destination.mkdirs();}
            //if it cant find the file then it crashes here
            String[] children = source.list();

            for (int i = 0; i < children.length; i++)
            {
                success &= copyDirectory(new File(source, children[i]), new File(destination, children[i]));
            }

        }
        else
        {
            success &= copyFile(source, destination);
        }
        return success;
    }

    /**
     * Counts only direct entries, so track folders, the sactuary folder and a status.txt each
     * count as one.
     */
    public int filesInProduct(String productId)
    {
        File file = new File(fileRoot + File.separator+productId);
        if(file.exists())
        {
            File[] data = file.listFiles();
            return data.length;
        }
        else
        {
            return 0;
        }
    }

    public boolean productExists(String productId)
    {
        File file = new File(fileRoot + File.separator + productId);
        return file.exists();
    }

    public boolean trackExists(String productId, String documentId)
    {
        File file = new File(fileRoot + File.separator + productId+ File.separator+documentId);
        return file.exists();
    }

    /**
     * Sums file lengths recursively as a float. A missing path is not a directory and has length
     * 0, so an absent track reports size 0.
     */
    private float getSize(File folder)
    {
        float size = 0;

        if (folder.isDirectory())
        {
            File[] list = folder.listFiles();
            // Throws NullPointerException if the directory listing fails, rather than silently
            // reporting a smaller size.
            Objects.requireNonNull(list);
            for(File file : list)
            {
                size += getSize(file);
            }
        }
        else
        {
            size+=folder.length();
        }

        return size;
    }

    public float trackSize(String productId, String documentId)
    {
        File file = new File(fileRoot + File.separator + productId+ File.separator+documentId);

        return getSize(file);
    }
}
