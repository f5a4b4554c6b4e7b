/*
 * Acts as the Android object graph for the core, supplying each platform service the core asks
 * for. Most factory methods build a new instance per call. NotificationCenter returns the shared
 * instance, and DrmManager wires a new DRM manager from existing singletons. The constructor's
 * context is the single source for application setup, string resources, fonts, device ids and the
 * package name, and it is read through contextOf. Storage folders are derived from the file-system
 * utility's current root path on each call, so later calls see a changed root.
 */
package com.melvovio.bible.bridge;

import android.content.Context;
import android.content.res.Resources;

import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.bridge.reader.AndroidWebTextViewManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import com.melvovio.bible.util.FileSystemUtil;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.BuilderDefinitionFetcher;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IAppIdProvider;
import core.otFoundation.application.android.otAndroidApplication;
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
import core.otFoundation.xml.sax2.java.otJavaSaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.ApplicationStorage;
import unnamed.LibraryModuleSupplier;
import unnamed.AndroidDeviceInfo;
import unnamed.ManifestLoader;
import unnamed.StorageFolder;
import unnamed.PasswordStore;
import unnamed.Cache;
import unnamed.FileDirectory;

public class BibleAppModule implements CoreObjectGraph
{
    /**
     * Set once by the constructor and used by every factory that needs a context.
     */
    private final Context _context;

    @Override
    public otLibrary Library()
    {
        return new otLibrary();
    }

    @Override
    public DRMManager DrmManager()
    {
        // The device, account manager, application, notification center and library are taken from
        // their existing instances. Only the manifest loader, the library-backed cache and the DRM
        // manager are created here.
        otDevice device = otDevice.getInstance();
        MelvoVioAccountManager manager = MelvoVioAccountManager.getInstance();
        otApplication application = otApplication.GetInstance();
        otNotificationCenter center = otNotificationCenter.Instance();
        otLibrary library = otLibrary.getInstance();
        ManifestLoader loader = new ManifestLoader(application, device);
        return new DRMManager(loader, manager, center, application, new Cache(new LibraryModuleSupplier(library, 1)));
    }


    @Override
    public otColorThemer ColorThemer()
    {
        return new AndroidColorThemer();
    }

    @Override
    public otApplication Application()
    {
        // Receives the anonymous provider from getAppIdProvider, so the build id it reports is
        // this context's package name.
        return new otAndroidApplication(_context, getAppIdProvider());
    }


    @Override
    public MelvoVioAccountManager AccountManager()
    {
        return new MelvoVioAccountManager();
    }

    @Override
    public otNotificationCenter NotificationCenter()
    {
        // Returns the shared notification center rather than a new one, unlike most factories
        // here.
        return otNotificationCenter.Instance();
    }


    @Override
    public otLogger Logger()
    {
        return new otLogger();
    }

    @Override
    public ThreadDelegate ThreadDelegate()
    {
        return new AndroidThreadDelegate();
    }

    @Override
    public otDevice Device()
    {
        // Device facts go through AndroidDeviceInfo here, while DeviceInfo below returns an
        // AndroidDeviceDelegate over the same context.
        return new AndroidDeviceInfo();
    }


    @Override
    public IImageFactory ImageFactory()
    {
        return new AndroidOTImageFactory();
    }

    public BibleAppModule(Context context)
    {
        _context = context;
    }

    private static otLibrary passLibrary(otLibrary library)
    {
        return library;
    }

    @Override
    public IAppIdProvider getAppIdProvider()  {
        // A new provider is built per call, and both of its values are fetched on each request
        // rather than cached.
        return new IAppIdProvider() {
            @Override
            public String getBuildID() {
                return contextOf(BibleAppModule.this).getPackageName();
            }

            @Override
            public List<Long> getBundledProductIds() {
                return FirstRunUtil.Companion.getProducts();
            }
        };
    }

    @Override
    public ISaxReader getSaxReader()
    {
        return new otJavaSaxReader();
    }

    @Override
    public ILocalizer getLocalizer()  {
        return new ILocalizer() {
            public String getStringResource(int resourceId) {
                // A missing id is logged to Crashlytics and yields null instead of an exception,
                // so callers must handle null.
                try {
                    return contextOf(BibleAppModule.this).getString(resourceId);
                } catch (Resources.NotFoundException e) {
                    CrashlyticsDelegate.Companion.log("Could not find string resource: " + resourceId);
                    CrashlyticsDelegate.Companion.logException(e);
                    return null;
                }
            }

            @Override
            public String getStringResource(String identifier) {
                int res = contextOf(BibleAppModule.this).getResources().getIdentifier(identifier, "string", contextOf(BibleAppModule.this).getPackageName());
                // getIdentifier returns 0 for an unknown name. The lookup still proceeds with 0,
                // which takes the not-found path above and returns null.
                if (res == 0) {
                    CrashlyticsDelegate.Companion.log("Could not find string resource with name: " + identifier);
                }
                return getStringResource(res);
            }
        };
    }

    @Override
    public otFontManager getFontManager()  {
        return new AndroidFontManager(contextOf(BibleAppModule.this));
    }

    @Override
    public otWebTextView getWebTextView()  {
        return new QuabeVioCoreInterface();
    }

    @Override
    public otWebTextViewManager getWebTextViewManager()  {
        return new AndroidWebTextViewManager();
    }

    @Override
    public Executor ThreadExecutor()  {
        // Each call creates a separate cached pool, which starts threads on demand and reuses idle
        // ones.
        return Executors.newCachedThreadPool();
    }

    @Override
    public Context getContext() {
        return _context;
    }

    @Override
    public otPasswordManager getPasswordManager()  {
        return new PasswordStore();
    }

    @Override
    public IDeviceInfo DeviceInfo() {
        return new AndroidDeviceDelegate(_context);
    }

    @Override
    public IBuilderDefinitionFetcher BuilderDefinitionFetcher() {
        return new BuilderDefinitionFetcher();
    }

    @Override
    public IApplicationData getApplicationData() {
        // The utility is captured once, but its root path is read again on every folder request.
        FileSystemUtil fs = FileSystemUtil.getInstance();
        return new ApplicationStorage() {
            @Override
            public StorageFolder GetLocalFolder() {
                return new FileDirectory(new File(fs.getCurrentRootPath()));
            }

            @Override
            public StorageFolder GetInstallFolder() {
                StorageFolder localFolder = GetLocalFolder();
                FileDirectory appFolder = (FileDirectory) localFolder;
                // The cast holds because GetLocalFolder above builds a FileDirectory. The result
                // is the "bundled" subdirectory of the local root.
                return appFolder.getOrCreateDirectory(3, "bundled");
            }

            @Override
            public StorageFolder GetTemporaryFolder() {
                String rootPath = fs.getCurrentRootPath();
                // Example: a root of /root gives a temporary folder at /root/cache.
                StorageFolder tempFolder = new FileDirectory(new File(rootPath + "/cache"));
                return tempFolder;
            }
        };
    }

    public static otLibrary keepLibrary(otLibrary library) {
        // Returns the given library unchanged.
        return passLibrary(library);
    }

    /**
     * Static accessor the anonymous classes above use to reach the module's context.
     */
    public static Context contextOf(BibleAppModule module) {
        return module._context;
    }

}
