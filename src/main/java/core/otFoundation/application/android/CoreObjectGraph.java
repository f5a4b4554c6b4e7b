/*
 * Lists every service the application gets from its object graph: Android context, id provider,
 * threading, storage, parsing, fonts, localization, passwords, web text views, theming, device,
 * application, DRM, logging, library, notifications, accounts, device info, builder definitions
 * and images. IoC keeps one implementation in a static field, and AppModuleBase gives defaults for
 * most of these methods.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.IImageFactory;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.thread.ThreadDelegate;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.util.concurrent.Executor;

public interface CoreObjectGraph
{
    /**
     * AppModuleBase throws here, so only a subclass that overrides it can hand out a Context.
     */
    Context getContext();
    IAppIdProvider getAppIdProvider();
    /**
     * The threading pair has no default in AppModuleBase, so each concrete graph must supply both
     * a delegate and an executor.
     */
    ThreadDelegate ThreadDelegate();
    Executor ThreadExecutor();
    IApplicationData getApplicationData();
    ISaxReader getSaxReader();
    otFontManager getFontManager();
    ILocalizer getLocalizer();
    otPasswordManager getPasswordManager();

    otWebTextView getWebTextView();

    otWebTextViewManager getWebTextViewManager();

    otColorThemer ColorThemer();

    otDevice Device();

    otApplication Application();

    DRMManager DrmManager();

    otLogger Logger();

    otLibrary Library();

    otNotificationCenter NotificationCenter();

    MelvoVioAccountManager AccountManager();

    IDeviceInfo DeviceInfo();

    IBuilderDefinitionFetcher BuilderDefinitionFetcher();

    IImageFactory ImageFactory();

}
