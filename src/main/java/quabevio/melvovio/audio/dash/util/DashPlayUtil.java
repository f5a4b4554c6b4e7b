/*
 * Finds the audio product linked to a text product by scanning the library's sorted documents and
 * their preview files. Also supplies a DRM instance that asks for security level L3.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import core.otBook.library.otLibrary;

import java.util.Iterator;
import java.util.UUID;

import unnamed.ObjectList;
import unnamed.LibraryProduct;
import unnamed.ProductModel;

public class DashPlayUtil
{

    /**
     * The method reference fits ExoMediaDrm.Provider's single acquireExoMediaDrm(UUID) method, so
     * each acquisition builds a new L3-configured instance.
     */
    private static final ExoMediaDrm.Provider mediaCryptoProviderL3 = DashPlayUtil::createL3Drm; // provides L3 instance

    /**
     * Returns the product id of the first preview file whose text product ids include textProduct,
     * scanning in the library's sorted order. It returns -1 when the library is empty or nothing
     * matches. Documents without a preview file are skipped.
     */
    public static long getEquivalentAudioProduct(long textProduct)
    {
        core.otBook.library.otLibrary oLibrary = otLibrary.getInstance();
        ObjectList productList = oLibrary.getSortedDocuments();

        long result = -1;

        if(productList.items.size()<1)
        {
            return result;
        }

        Iterator productIterator = productList.items.iterator();
        while(productIterator.hasNext())
        {
            LibraryProduct product = (LibraryProduct) productIterator.next();
            ProductModel previewFile = core.otBook.library.otLibrary.getInstance().openPreviewFile(product.GetObjectId());

            if(previewFile != null)
            {

                Iterator idIterator = previewFile.getTextProductIds().iterator();

                while(idIterator.hasNext())
                {
                    // Comparing a Long with a long unboxes it, so ids are compared by numeric
                    // value rather than by object identity.
                    if(textProduct == (Long) idIterator.next())
                    {
                        return previewFile.GetProductId();
                    }
                }
            }

        }

        return result;
    }

    /**
     * Takes the framework's default DRM for the given scheme UUID and sets its "securityLevel"
     * property to "L3" before handing it out.
     */
    public static ExoMediaDrm createL3Drm(UUID uuid)
    {
        ExoMediaDrm mediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
        mediaDrm.setPropertyString("securityLevel", "L3");
        return mediaDrm;
    }
}
