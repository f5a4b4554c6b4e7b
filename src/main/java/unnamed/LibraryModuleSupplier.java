/*
 * Provides the stored library on demand through one of two static module methods. An index of 0
 * uses AppModuleBase.passThroughLibrary, and any other value uses BibleAppModule.keepLibrary.
 */
package unnamed;

import com.melvovio.bible.bridge.BibleAppModule;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.AppModuleBase;

public final class LibraryModuleSupplier implements ValueSupplier {
    public final int index;
    public final otLibrary library;

    public LibraryModuleSupplier( otLibrary library,int index) {
        this.index=index;
         this.library=library;
    }

    public final Object invoke_2() {
        switch (this.index){
            case 0:
                return AppModuleBase.passThroughLibrary(this.library);
            default:
                return BibleAppModule.keepLibrary(this.library);
        }
    }
}
