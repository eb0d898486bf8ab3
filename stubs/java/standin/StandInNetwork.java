package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The device's network, which under Robolectric is the host's part: the app's https requests go
 * to the website's stand-in on this machine, at the port of the system property standin.port, with
 * the URL's path and query. The app's URLs stay as they are.
 */
public final class StandInNetwork {

    private StandInNetwork() {
    }

    public static synchronized void routeTo(int port) {
        System.setProperty("standin.port", String.valueOf(port));
        // a JVM takes one factory, whichever class loader asks
        if (System.getProperty("standin.routed") == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToStandIn() : null);
            System.setProperty("standin.routed", "true");
        }
    }

    static class ToStandIn extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return new URL("http", "127.0.0.1", Integer.getInteger("standin.port"), url.getFile()).openConnection();
        }
    }
}
