/*
 * Collects HTTP headers for one web request, choosing authentication from the account state at
 * construction. With mode 1, a signed-in account gets a bearer token, and otherwise an
 * authenticated one gets Basic credentials plus user and pass form fields; other modes add no
 * authentication. applyRequest is called with the request afterwards: it records it, sets
 * Content-Type, and re-adds the form credentials when the constructor sent them. Headers
 * accumulate in one ValueBag shared by all methods.
 */
package unnamed;

import android.util.Base64;

import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;

import java.nio.charset.Charset;

// Adds authentication headers to web data requests
public final class MelvoVioAuthHeaders extends BaseRecord
{
  public MelvoVioAuthHeaders(String host, int mode) {
    // Uses GET as the default scheme.
    this(HttpMethod.GET, host, mode);
  }

  public MelvoVioAuthHeaders(HttpMethod authScheme, String host, int mode) {
    this.authScheme = authScheme;
    this.host = host;
    this.mode = mode;
    headers = new ValueBag();
    credentialsSent = false;

    if (mode == 1) {
      MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
      if (accountManager.isSignedIn()) {
        // Returns right after, so a signed-in account never also gets Basic credentials.
        setBearerToken(false);
        return;
      }

      if (accountManager.isAuthenticated()) {
        otPasswordManager passwordManager = accountManager.passwordManager;
        String username = passwordManager.getUserName("melvovio.com");
        String password = passwordManager.getPassword("melvovio.com");
        credentialsSent = true;
        FormBodyBuilder formData = BaseRecord.asType(request, FormBodyBuilder.class);
        if (formData != null) {
          formData.addStringParam(username, "user");
          formData.addStringParam(password, "pass");
        }

        setBasicAuth(username, password);
      }
    }
  }

  public final void useTestCredentials() {
    setBasicAuth("TEST_USER_PLACEHOLDER", "TEST_PASSWORD_PLACEHOLDER");
  }

  public final void applyRequest(TitledLocator httpRequest) {
    request = httpRequest;
    String contentType = httpRequest != null ? httpRequest.getContentType() : null;
    headers.putValue("Content-Type", contentType);
    // Runs only when the constructor took the Basic branch; the credentials are read again from
    // the password manager at this point.
    if (credentialsSent && httpRequest != null) {
      otPasswordManager passwordManager = MelvoVioAccountManager.getInstance().passwordManager;
      String username = passwordManager.getUserName("melvovio.com");
      String password = passwordManager.getPassword("melvovio.com");
      credentialsSent = true;
      FormBodyBuilder formData = BaseRecord.asType(request, FormBodyBuilder.class);
      if (formData != null) {
        formData.addStringParam(username, "user");
        formData.addStringParam(password, "pass");
      }
    }
  }

  public final void addHeader(String name, String value) {
    headers.putValue(name, value);
  }

  public final void setBasicAuth(String username, String password) {
    Object[] args = new Object[1];
    OtString key = OtString.format("%1$s:%2$s", username, password);
    Charset charset = Charset.forName("UTF-8");
    // Flag 2 is Base64.NO_WRAP, so no line break lands in the header. Example: user a, password b
    // gives a:b, encoded YTpi, header value Basic YTpi.
    String base64 = Base64.encodeToString(key.value.getBytes(charset), 2);
    args[0] = new MutableText(base64).buffer.toString();
    OtString authValue = OtString.format("Basic %1$s", args);
    headers.putValue("Authorization", authValue.value);
  }

  public final void setBearerToken(boolean refresh) {
    MelvoVioAccountManager account = MelvoVioAccountManager.getInstance();
    // Nothing is added when the account is not authenticated or the chosen token is absent;
    // refresh picks refresh_token, otherwise authentication_token.
    if (account.isAuthenticated()) {
      OtString token = null;
      if (refresh) {
        JsonObjectWrapper authData = account.passwordManager.getAuthentication();
        String tokenValue = authData != null ? authData.getString("refresh_token") : null;
        if (tokenValue != null) {
          token = new OtString(tokenValue);
        }
      } else {
        JsonObjectWrapper authData = account.passwordManager.getAuthentication();
        String tokenValue = authData != null ? authData.getString("authentication_token") : null;
        if (tokenValue != null) {
          token = new OtString(tokenValue);
        }
      }

      if (token != null) {
        OtString authValue = OtString.format("Bearer %s", token.value);
        // The bearer value goes under OTAuthorization, separate from the Authorization header that
        // setBasicAuth writes.
        headers.putValue("OTAuthorization", authValue.value);
      }
    }
  }

  public final HttpMethod authScheme;
  public final ValueBag headers;
  public final String host;
  /**
   * Becomes true only in the constructor's Basic branch; applyRequest checks it.
   */
  public boolean credentialsSent;
  public TitledLocator request;
  public final int mode;
}
