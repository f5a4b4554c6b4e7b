/*
 * Fetches the application and device singletons when constructed and keeps them in final fields
 * for later use.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;

public class AppDeviceHolder extends ComparableObject {

    public final otApplication application;
    public final otDevice device;

    public AppDeviceHolder(){
        this.application =otApplication.Instance();
        this.device = otDevice.getInstance();
    }


}
