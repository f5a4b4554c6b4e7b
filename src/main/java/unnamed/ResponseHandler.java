/*
 * Adapts HTTP responses into results for a wrapped callback, with mode choosing how a response is
 * read. The no-argument invoke reports an authentication failure as a synthetic 401 response. The
 * one-argument form either forwards the response, reduces it to a success flag, parses a list of
 * ids, refreshes shared consent settings, or tests the body for a fixed phrase.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public final class ResponseHandler implements Callback, VoidAction
{
    public final Callback callback;
    /**
     * Selects the branch in invoke(Object); invoke() ignores it.
     */
    public final int mode;

    public ResponseHandler(final int mode, final Callback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void invoke() {
        // Builds a 401 response with an empty body so the callback sees an ordinary failed
        // response. The broadcast is posted only after the callback returns.
        final ManifestInputReader manifestInputReader = new ManifestInputReader("");
        final HttpResponse httpResponse = new HttpResponse(manifestInputReader, 401);
        this.callback.invoke(httpResponse);
        otNotificationCenter.Instance().PostNotification(null, "HTTPAuthenticationFailed");
    }

    @Override
    public void invoke(final Object o) {
        switch (this.mode) {
            default: {
                // Modes other than 0, 2, 3 and 4 reduce the response to its success flag.
                final Boolean success = ((HttpResponse)o).isSuccess();
                this.callback.invoke(success);
                break;
            }
            case 4: {
                final HttpResponse httpResponse2 = (HttpResponse)o;
                final boolean success = httpResponse2.isSuccess();
                final Callback callback = this.callback;
                if (success) {
                    final ObjectList2 list = new ObjectList2(IdNamePair.class);
                    final JsonObjectWrapper asType = BaseRecord.asType(httpResponse2.getJson(), JsonObjectWrapper.class);
                    if (asType != null) {
                        final JsonArrayList array = asType.getArray("lists");
                        if (array != null) {
                            for (int i = 0; i < array.array.length(); ++i) {
                                final JsonObjectWrapper objectAt = array.getObjectAt(i);
                                if (objectAt != null) {
                                    final long id = objectAt.getLong("list_id");
                                    final String string = objectAt.getString("title");
                                    final String string2 = objectAt.getString("contents_url");
                                    // Entries need a positive list_id and non-null title and
                                    // contents_url; the name stored is the contents_url value.
                                    if (id > 0L && string != null && string2 != null) {
                                        final IdNamePair idNamePair = new IdNamePair();
                                        idNamePair.id = id;
                                        idNamePair.name = string2;
                                        list.addItem(idNamePair);
                                    }
                                }
                            }
                        }
                    }
                    // A successful response with no "lists" array still yields an empty list; only
                    // a failed response yields null.
                    callback.invoke(list);
                }
                else {
                    callback.invoke(null);
                }
                break;
            }
            case 3: {
                final Callback callback = this.callback;
                final HttpResponse httpResponse3 = (HttpResponse)o;
                final boolean loaded;
                // The shared instance and loaded flag are replaced together under the lock, so
                // readers holding the lock never see one updated without the other.
                synchronized (ConsentSettings.lock) {
                    final JsonObjectWrapper asType2 = BaseRecord.asType(httpResponse3.getJson(), JsonObjectWrapper.class);
                    ConsentSettings.instance = null;
                    loaded = (ConsentSettings.instance = ConsentSettings.parseConsentSettings(asType2)).policy != null;
                    ConsentSettings.loaded = loaded;
                }
                // Settings count as loaded only when the parsed policy is non-null; the
                // notification is posted outside the lock.
                if (loaded) {
                    otNotificationCenter.Instance().PostNotification(null, "trust_region_loaded");
                }
                // This mode tolerates a null callback; the other modes call it directly.
                if (callback != null) {
                    callback.invoke(ConsentSettings.instance);
                }
                break;
            }
            case 2: {
                final HttpResponse httpResponse4 = (HttpResponse)o;
                this.callback.invoke(httpResponse4);
                break;
            }
            case 0: {
                final HttpResponse httpResponse5 = (HttpResponse)o;
                // A null response yields false rather than an error; otherwise the result is true
                // only when the body contains "Email Sent".
                final OtString string3 = (httpResponse5 == null) ? null : new OtString(httpResponse5.readString());
                final Boolean sent = string3 != null && string3.value.indexOf("Email Sent", 0) >= 0;
                this.callback.invoke(sent);
                break;
            }
        }
    }
}
