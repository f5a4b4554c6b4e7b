/*
 * DRM ownership checks and a one-shot registration of downloaded products, all done through
 * DRMManager. A product counts as in the manifest when DRMManager finds a license for its id.
 * registerinstalledproducts does nothing until setRegister has armed the static flag, and it
 * disarms the flag before registering, so each arming gives one registration.
 */
package quabevio.melvovio.util;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;

import unnamed.DrmItemState;
import unnamed.ByteStore2;
import unnamed.LibraryProduct;
import unnamed.ObjectArray;
import unnamed.StackLogger;

public class DrmUtil {

	private static boolean register = false;

	public static boolean inCustomerManifest(LibraryProduct libraryProduct) {
		// A null product, like an id of 0 in the long overload, counts as absent without asking
		// DRMManager.
		return libraryProduct != null && (DRMManager.getInstance().findLicense(libraryProduct.GetObjectId()) != null);
	}

	public static boolean inManifest(LibraryProduct libraryProduct) {
		return inCustomerManifest(libraryProduct);
	}

	public static boolean inManifest(long productId) {
		return inCustomerManifest(productId);
	}

	public static boolean inCustomerManifest(long productId) {
		return productId != 0 && (DRMManager.getInstance().findLicense(productId) != null);
	}

	public static boolean checkOwnsDocument(LibraryProduct libraryProduct) {

		DrmItemState state = libraryProduct.getLicense();
		ByteStore2 content = DRMManager.getInstance().loadContent(libraryProduct.GetObjectId());

		// Owned only if the product is owned or has a valid license, its content loads whenever a
		// DRM violation is flagged, and it isn't DRM-restricted.
		return (libraryProduct.ownsProduct() || state.getValidLicense() != null) && 
				(!libraryProduct.hasDrmViolation() || content != null) &&
				!libraryProduct.isDrmRestricted();
	}

	public static void registerinstalledproducts()
	{  
		if(register)
		{
			register= false;
			StackLogger.getInstance().printCallerWithMessage("otLibrary.Instance().RegisterInstalledDocuments() being called!");

			ObjectArray productids = otLibrary.getInstance().getDownloadedProductIds();
			DRMManager.getInstance().registerProducts(productids, null);

		}

	}

	public static void setRegister()
	{  
		register = true;
	}
}
