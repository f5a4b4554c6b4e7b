package unnamed;

import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.zip.android.AndroidZipArchive;

import java.util.ArrayList;

import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask;

/**
 * One class serves several callbacks of two captured values; kind picks the branch. Kinds 0 and 1
 * write an analytics parameter (key in first, a string or a JSON value in second) into the event's
 * JSON object, kinds 24 and 25 hand an account reply (login, token refresh) to the handler in
 * second as its JSON object and the response, kind 2 opens the zip file of an archive on first
 * use, kind 29 registers the book set ids in first and then runs the callback in second.
 */
public final class CallbackAdapter2 implements Callback, ValueSupplier, VoidAction {
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void invoke(Object o) {
        switch (this.kind) {
            case 0:
                AnalyticsParam.addStringParam((String) this.first, (String) this.second, (JsonObjectWrapper) o);
                return;
            case 1:
                AnalyticsParam.addValueParam((String) this.first, (JsonConvertible) this.second, (JsonObjectWrapper) o);
                return;
            case 24:
            case 25: {
                // The handler reads the status from the response when the body holds no JSON
                // object.
                HttpResponse response = (HttpResponse) o;
                JsonObjectWrapper json = (response != null) ? ComparableObject.asType(response.getJson(), JsonObjectWrapper.class) : null;
                ((PairConsumer) this.second).invoke_3(json, response);
                return;
            }
        }
    }

    @Override
    public Object invoke_2() {
        return AndroidZipArchive.openZipFile((AndroidZipArchive) this.first, (DatabaseStore) this.second);
    }

    @Override
    public void invoke() {
        RegisterProductsTask.registerBookSetIdsFor((ArrayList) this.first, (VoidAction) this.second);
    }
}
