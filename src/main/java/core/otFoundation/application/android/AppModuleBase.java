/*
 * Default CoreObjectGraph that the application's concrete modules extend, with one factory method
 * per service. Most service methods build a new instance on each call, so a caller that needs one
 * shared object must keep the result itself; NotificationCenter instead returns the process-wide
 * otNotificationCenter instance. DeviceInfo and ImageFactory return placeholder objects with fixed
 * results. Application and the get methods throw NotImplementedException, so a subclass must
 * override any of them it expects to be called. The class is abstract and leaves ThreadDelegate,
 * ThreadExecutor and getSaxReader to subclasses.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.BuilderDefinitionFetcher;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.IImageFactory;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import org.apache.commons.lang3.NotImplementedException;

import unnamed.AndroidDeviceInfo;
import unnamed.Cache;
import unnamed.LibraryModuleSupplier;
import unnamed.ManifestLoader;

public abstract class AppModuleBase implements CoreObjectGraph
{
    /**
     * Returns a fresh account manager on each call; DrmManager does not use it but reads
     * MelvoVioAccountManager.getInstance() instead.
     */
    @Override
    public MelvoVioAccountManager AccountManager()
    {
        return new MelvoVioAccountManager();
    }

    @Override
    public otApplication Application()
    {
        throw new NotImplementedException("CoreModule");
    }

    @Override
    public IBuilderDefinitionFetcher BuilderDefinitionFetcher()
    {
        return new BuilderDefinitionFetcher();
    }

    @Override
    public otColorThemer ColorThemer()
    {
        return new otColorThemer();
    }

    /**
     * Returns a new AndroidDeviceInfo on each call, typed as its otDevice base.
     */
    @Override
    public otDevice Device()
    {
        return new AndroidDeviceInfo();
    }

    @Override
    public IDeviceInfo DeviceInfo()
    {
        // Placeholder device info: every id getter returns an empty string and every capability
        // check returns false, so callers that test network or Wi-Fi state see it as off.
        return new IDeviceInfo() {
            @Override
            public String getAltInstallId() {
                return "";
            }

            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getInstallId() {
                return "";
            }

            @Override
            public String getPlatformId() {
                return "";
            }

            public boolean isMediumDensityorHigher() {
                return false;
            }

            @Override
            public boolean isNetworkEnabled() {
                return false;
            }

            public boolean isTablet() {
                return false;
            }

            @Override
            public boolean isWifiEnabled() {
                return false;
            }
        };
    }

    /**
     * Builds the DRMManager from the global singletons rather than from this graph's own
     * factories, so a subclass that overrides Library(), Device() or AccountManager() does not
     * change what the DRM manager receives.
     */
    @Override
    public DRMManager DrmManager()
    {
        otDevice device = otDevice.getInstance();
        MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        otLibrary library = otLibrary.getInstance();
        otApplication application = otApplication.GetInstance();
        // The manifest loader and the cache are built fresh on each call, and the application
        // instance is passed both to the loader and directly to the manager.
        return new DRMManager(
                new ManifestLoader(application, device),
                accountManager,
                notificationCenter,
                application,
                new Cache(new LibraryModuleSupplier(library, 0))
        );
    }

    /** The library the DRM manager's holder hands out. */
    public static otLibrary passThroughLibrary(otLibrary library)
    {
        return library;
    }

    @Override
    public IImageFactory ImageFactory()
    {
        // Placeholder factory: each Create overload returns null, so callers must cope with
        // getting no image.
        return new IImageFactory()
        {
            @Override
            public otImage Create(int width, int height, otImage image)
            {
                return null;
            }

            @Override
            public otImage Create(String path)
            {
                return null;
            }

            @Override
            public otImage Create(byte[] data, int length)
            {
                return null;
            }
        };
    }

    @Override
    public otLibrary Library()
    {
        // Returns a new, unshared library on each call, unlike the otLibrary.getInstance()
        // singleton that DrmManager uses.
        return new otLibrary();
    }

    @Override
    public otLogger Logger()
    {
        return new otLogger();
    }

    @Override
    public otNotificationCenter NotificationCenter()
    {
        // Returns the shared instance rather than a new one, so every caller sees the same
        // notification center.
        return otNotificationCenter.Instance();
    }

    @Override
    public IAppIdProvider getAppIdProvider()
    {
        throw new NotImplementedException("");
    }

    @Override
    public Context getContext()
    {
        throw new NotImplementedException("");
    }

    @Override
    public IApplicationData getApplicationData()
    {
        throw new NotImplementedException("");
    }

    public ISaxReader SaxReader()
    {
        throw new NotImplementedException("");
    }

    @Override
    public otFontManager getFontManager()
    {
        throw new NotImplementedException("");
    }

    @Override
    public ILocalizer getLocalizer()
    {
        throw new NotImplementedException("");
    }

    @Override
    public otPasswordManager getPasswordManager()
    {
        throw new NotImplementedException("");
    }

    @Override
    public otWebTextView getWebTextView()
    {
        throw new NotImplementedException("");
    }

    @Override
    public otWebTextViewManager getWebTextViewManager()
    {
        throw new NotImplementedException("");
    }
}
