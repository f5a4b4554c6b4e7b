/*
 * Reads product fields from a wrapped JSON object: it maps productForm to a type code and returns
 * -1 as the id when no JSON is set.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public final class ProductInfo
  extends BaseRecord
	{

	public final int getProductType()
		{
		String productForm = (json != null)  ?  json.getString("productForm") : null;
		// Matching ignores case: null, empty or etext give 1, audio gives 2, video gives 7, and
		// any other form, such as "ebook", gives 0.
		if ((productForm == null) || productForm.equals("etext") || StringUtils.equalsIgnoreCase(productForm, "etext") || productForm.equals("") || StringUtils.equalsIgnoreCase(productForm, ""))
			{
			return 1;
			}
		if (productForm.equals("audio") || StringUtils.equalsIgnoreCase(productForm, "audio"))
			{
			return 2;
			}
		if (productForm.equals("video") || StringUtils.equalsIgnoreCase(productForm, "video"))
			{
			return 7;
			}
		return 0;
		}

	public final long GetProductId()
		{
		return (json != null)  ?  json.getLong("product_id") : -1;
		}


	public JsonObjectWrapper json;
	}
