/*
 * Records one track's download outcome as the text "success" or "failure" in status.txt in that
 * track's sanctuary folder. The constructor resolves that path through AudioCache, which migrates
 * an old sanctuary first. setStatus overwrites the file and valid reads it back.
 */
package quabevio.melvovio.audio.dash.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TrackDownloadStatusUtil
{
    public static String failure = "failure";
    public static String success = "success";

    private final File file;

    public TrackDownloadStatusUtil(String productId, String documentId)
    {
        this.file = AudioCache.getInstance().getStatusInSanctuary(productId,documentId);
    }

    public void setStatus(boolean flag)
    {
        String caption;

        if(flag)
        {
            caption = success;
        }
        else{caption = failure;}

        // Write errors are swallowed, so a failed write leaves no file, and valid then reports
        // false.
        if(file.exists()) // delete the previous status
        {
            file.delete();
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes bytes.
            fos.write(caption.getBytes());
            // Close the stream
            fos.close();
        }
        catch(Throwable ex)
        {}
    }

    public boolean valid()
    {
        if(file.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(file);
                // Reads at most 10 bytes, enough for either 7-letter word. Unfilled bytes stay
                // zero, so contains is used instead of equals.
                byte[] bytes = new byte[10];
                fis.read(bytes);
                fis.close();
                String content = new String(bytes);

                return content.contains(success);
            }
            catch(Throwable ex)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


}
