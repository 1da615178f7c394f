/*
 * The host mapping that puts the portal stand-in (PortalServer) behind the portal's hosts. It
 * stands for the network path a device has to the real portal: install() sets a
 * java.net.URLStreamHandlerFactory (once per JVM) whose https handler opens every https URL on
 * the stand-in whose base URL the system property "portal.url" holds (e.g.
 * http://127.0.0.1:8089), keeping path and query. The app's URLs stay as written; what it gets
 * back is a java.net.HttpURLConnection (the JDK's http one), so its casts hold.
 */
package portal;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class PortalHosts {
    /** The system property holding the stand-in's base URL. */
    public static final String PROPERTY = "portal.url";
    private static final String INSTALLED = "portal.hosts.installed";

    private PortalHosts() {
    }

    /**
     * Maps https onto the stand-in. The base URL is read on every connection, so a later server
     * (another port) only needs the property set again. Safe to call more than once, also from
     * other class loaders of the same JVM.
     */
    public static synchronized void install() {
        if (System.getProperty(PROPERTY) == null) {
            throw new IllegalStateException("system property " + PROPERTY + " is not set");
        }
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToPortal() : null);
        System.setProperty(INSTALLED, "true");
    }

    /** The stand-in's URL for an https URL of the app: base + path + query. */
    public static URL map(URL url) throws IOException {
        String base = System.getProperty(PROPERTY);
        if (base == null) {
            throw new IOException("no portal stand-in: system property " + PROPERTY + " is not set");
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return new URL(base + url.getFile());
    }

    private static final class ToPortal extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return map(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return map(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
