/*
 * Decides whether an audio product is fully downloaded by comparing its cache folder's entry count
 * with the product's track count, and turns byte counts into short display strings.
 */
package quabevio.melvovio.audio.dash.util;

import quabevio.melvovio.audio.util.AudioUtil;

import java.text.DecimalFormat;

import unnamed.ProductModel;

public class AudioProductUtil
{

    private static final AudioProductUtil ourInstance = new AudioProductUtil();

    public static AudioProductUtil getInstance()
    {
        return ourInstance;
    }

    private AudioProductUtil()
    {
    }

    public boolean AudioProductDownloaded(long productId)
    {
        boolean flag = false;
        String audioIdString = Long.toString(productId);

        if(AudioCache.getInstance().productExists(audioIdString))
        {
            ProductModel product = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(productId);
            long numberOfAudioTracks = product.getTracks().length;
            int filesInProduct = AudioCache.getInstance().filesInProduct(audioIdString);

            //noinspection RedundantIfStatement
            if(filesInProduct == (numberOfAudioTracks + 1)) // one entry more than the number of tracks
            {
                flag = true;
            }
        }
        return flag;
    }



    public String getDownloadedSize(long size)
    {
        String hrSize = "0";
        long k = size;

        if(size <= 0)
        {
            return hrSize;
        }

        String[] dataUnits = {"B", "KB", "MB", "GB", "TB"};
        DecimalFormat dec = new DecimalFormat("#,##0.#");
        // unit is the floor of log base 1024 of size. Example: 1536 gives about 1.058, so unit 1
        // and 1536/1024 = 1.5, shown as "1.5 KB"; 500 gives unit 0, shown as "500 B". The pattern
        // adds grouping separators and keeps at most one decimal.
        int unit = (int)(Math.log10(size) / Math.log10(1024));
        double bytesToSize = ((double) k / Math.pow(1024, unit));
        hrSize = dec.format(bytesToSize)+ " " + dataUnits[unit];


        return hrSize;
    }
}
