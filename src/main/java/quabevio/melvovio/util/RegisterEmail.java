package quabevio.melvovio.util;

import java.util.List;

import unnamed.ApiClient;
import unnamed.MelvoVioAuthHeaders;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.HttpResponse;
import unnamed.UrlBuilder2;

/**
 * Registers, with the account server, an e-mail address given during first run for news about
 * the products chosen there.
 */
public class RegisterEmail
{
	/**
	 * Posts the address and the product ids (comma separated) and waits for the answer; true when
	 * the server accepted them (a 2xx status), false otherwise, so the caller can retry later.
	 */
	public static boolean RegisterEmail( String email, List<Long> productIds )
	{
		StringBuilder ids = new StringBuilder();
		for (Long id : productIds)
		{
			if (ids.length() > 0)
				ids.append(',');
			ids.append(id);
		}
		FormBodyBuilder form = new FormBodyBuilder(false);
		form.addStringParam(email, "email");
		form.addStringParam(ids.toString(), "product_ids");
		String url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/register_email");
		MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 0);
		request.applyRequest(form);
		HttpResponse response = new ApiClient().send(request);
		return response != null && response.statusCode >= 200 && response.statusCode < 300;
	}
}
