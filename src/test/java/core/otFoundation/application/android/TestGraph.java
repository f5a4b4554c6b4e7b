package core.otFoundation.application.android;

import core.otFoundation.storage.IApplicationData;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import unnamed.AndroidDeviceInfo;
import unnamed.FileDirectory;

/**
 * The engine reaches the platform through the IoC graph. Plain JVM tests install a graph that gives
 * what the app's module gives for the device, the SAX reader and the application data (its local
 * and temporary folders in a temporary one), and remove it afterwards.
 */
public final class TestGraph
{
    private TestGraph() {}

    /** Installs the graph; returns the local folder. */
    public static File install() throws IOException
    {
        File local = Files.createTempDirectory("core-test").toFile();
        ClassLoader loader = TestGraph.class.getClassLoader();
        IApplicationData appData = (IApplicationData) Proxy.newProxyInstance(loader, new Class<?>[] { IApplicationData.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "GetLocalFolder": return new FileDirectory(local);
                        case "GetTemporaryFolder": return new FileDirectory(local).getOrCreateDirectory(3, "tmp");
                        default: return null;
                    }
                });
        IoC.Graph((CoreObjectGraph) Proxy.newProxyInstance(loader, new Class<?>[] { CoreObjectGraph.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getApplicationData": return appData;
                        case "Device": return new AndroidDeviceInfo();
                        case "getSaxReader": return new otJavaSaxReader();
                        default: return null;
                    }
                }));
        return local;
    }

    public static void remove()
    {
        IoC.Graph(null);
    }
}
