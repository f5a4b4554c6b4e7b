package quabevio.melvovio.fragments.library.tasks;

import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.library.events.CoverImageLoaded;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.util.CoverImageCache;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.otLibrary;
import core.otFoundation.image.otImage;

import java.io.File;

import unnamed.AppComponent;
import unnamed.AudioBook;
import unnamed.AudioBookImpl;
import unnamed.AudioBookResource;
import unnamed.LibraryProduct;
import unnamed.FileImageSink;
import unnamed.StoragePaths;

/**
 * Async task that is run in a background thread to get the cover image for a given menu.
 */
public class GetCoverImage extends AsyncTask<Void, Void, File>
{
    private final long productId;
    private final boolean isAudio; // Whether the menu corresponds to an audio bible or not.

    /**
     * Get the cover image for a menu.
     *
     * @param productId The id of the audio book or document.
     * @param isAudio True if the cover image is for an audio menu, otherwise false.
     */
    private GetCoverImage(long productId, boolean isAudio)
    {
        this.productId = productId;
        this.isAudio = isAudio;
    }

    @Override public File doInBackground(Void... params)
    {
        return getCoverImage(productId, isAudio);
    }

    @Override public void onPostExecute(File pictureFile)
    {
        CoverImageCache.put(productId, pictureFile);
        EventBusLibrary.getDefault().post(new CoverImageLoaded(productId));
    }

    /**
     * Load the cover image for the given ID and return it as a File. If a cover image does not exist
     * for the given productId then we return a placeholder file.
     *
     * This should only be called from a background thread.
     *
     * @param productId The thumbnail cover image we want to get.
     * @param isAudio Whether or not the menu is a audio menu, or a book/commentary menu.
     */
    public static File getCoverImage(long productId, boolean isAudio)
    {
        // If this is an audio menu, then the cover image is stored in the audio book.
        // Otherwise the cover picture lies next to the document's section file.
        if (isAudio)
        {
            // Get the cover image file path
            File coverImageFile = new File( String.format( "%s%s%d%s",
                ((StoragePaths) AppComponent.getInstance()).directory.getPath(), File.separator, productId, ".jpg" ) );
            // The sink writes to the same path the fallback lookup below checks, so a saved audio
            // cover is found there later.
            FileImageSink sink = new FileImageSink(coverImageFile );

            AudioBook audioBook = AudioUtil.GetAudioBook( productId );
            if(audioBook != null)
            {
                // Any failure in this chain falls through to the stored-file lookup rather than
                // returning null.
                AudioBookResource resource = ((AudioBookImpl) audioBook).getResource( false );
                if(resource != null)
                {
                    otImage image = resource.getImage();
                    if (image != null)
                    {
                        // The image is written to disk before the path is returned, so callers
                        // always get an existing file on this branch.
                        image.SaveImageToFile(sink);
                        return coverImageFile;
                    }
                }
            }
        }
        else
        {
            // Get the cover image file path
            otLibrary library = otLibrary.Instance();
            LibraryProduct document = library.getDocument( productId );
            // A missing document or section is not an error; it falls back to the stored cover by
            // product id.
            if (document == null || document.getSection() == null)
            {
                // Fall through to the stored cover image lookup.
            } else
            {
                String menuPath = document.getSection().info.file.getPath();
                File menuFile = new File( menuPath );
                File coverImageCopyFile = new File( menuFile.getParentFile(),
                        String.format( "%s.jpg", document.GetObjectId() ) );
                // Returned without checking that the file exists.
                return coverImageCopyFile;
            }
        }

        // If this checkpoint is reached, then a menu doc info cover image thumbnail couldn't be found.
        File coverImageFile = new File( String.format( "%s%s%d%s",
		        ((StoragePaths) AppComponent.getInstance()).directory.getPath(), File.separator, productId, ".jpg" ) );
        // Example: directory /x and productId 42 give /x/42.jpg.
        if (coverImageFile.exists())
	        return coverImageFile;

	    // A relative path that normally does not exist on disk; it only marks that no cover was
	    // found.
	    File placeholderCoverImage  = new File(CoverImageLoaded.NO_COVER_IMAGE);
        // Never null, so onPostExecute always caches a File for the id.
        return placeholderCoverImage;
    }

    // -------------------------------------------------------------------------------------------------
    //	run
    // -------------------------------------------------------------------------------------------------
    public static void run(long productId, boolean isAudio )
    {
		    // Uses the pool executor so several covers can load in parallel.
		    new GetCoverImage( productId, isAudio ).executeOnExecutor( THREAD_POOL_EXECUTOR );
    }
}
