/*
 * Adds a product to a wishlist by sending a form POST through ApiClient. The response goes to the
 * callback through a ResponseHandler.
 */
package unnamed;

public class WishlistRequester {
    public static void addToWishlist(long wishId, long productId, String endpoint, Callback callback) {
        FormBodyBuilder formData = new FormBodyBuilder(true);
        formData.addLongParam(productId, "productId");
        // A wishId of -1 means no wishlist was chosen, so the wishlistId field is omitted and only
        // productId is sent.
        if (wishId != -1L) {
            formData.addLongParam(wishId, "wishlistId");
        }
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, endpoint, 1);
        request.applyRequest(formData);
        new ApiClient().enqueue(request, new ResponseHandler(5, callback));
    }
}
