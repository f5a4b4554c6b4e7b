/*
 * Lets callers fetch a BookProduct by store URL and product id.
 */
package core.otEPubBuilder.builder;

import unnamed.BookProduct;

public interface IBuilderDefinitionFetcher {
    BookProduct GetFromStore(final String storeUrl, long productId);
}
