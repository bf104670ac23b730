package testing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The device's network for the Facebook SDK's Graph calls: the SDK builds https://graph.<domain>/... addresses itself,
 * and this handler leads them to the Graph stand-in; other addresses keep the JVM's own handler.
 */
public class GraphNetwork {
    private static String graphUrl;

    /** Leads graph.* hosts to the Graph stand-in at the given URL from now on (installed once a JVM). */
    public static synchronized void route(String url) throws IOException {
        if (graphUrl == null) {
            URL https = new URL("https://graph.facebook.com/"); // made before the factory: holds the JVM's https handler
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (u.getHost().startsWith("graph.")) return new GraphConnection(u, new URL(graphUrl + u.getFile()));
                    return new URL(https, u.toExternalForm()).openConnection();
                }
            });
        }
        graphUrl = url;
    }

    /**
     * A connection that behaves as Android's: the chunked streaming mode the SDK sets on every request applies only
     * when a body is written (the JVM's own connection refuses a GET in that mode).
     */
    static class GraphConnection extends HttpURLConnection {
        private final URL target;
        private HttpURLConnection real;

        GraphConnection(URL u, URL target) {
            super(u);
            this.target = target;
        }

        private HttpURLConnection real() throws IOException {
            if (real == null) {
                HttpURLConnection c = (HttpURLConnection) target.openConnection();
                c.setRequestMethod(method);
                c.setDoOutput(doOutput);
                c.setConnectTimeout(getConnectTimeout());
                c.setReadTimeout(getReadTimeout());
                getRequestProperties().forEach((k, values) -> values.forEach(v -> c.addRequestProperty(k, v)));
                if (doOutput && chunkLength > 0) c.setChunkedStreamingMode(chunkLength);
                real = c;
                connected = true;
            }
            return real;
        }

        @Override public void connect() throws IOException { real().connect(); }
        @Override public OutputStream getOutputStream() throws IOException { return real().getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return real().getInputStream(); }
        @Override public InputStream getErrorStream() { return real == null ? null : real.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return real().getResponseCode(); }
        @Override public void disconnect() { if (real != null) real.disconnect(); }
        @Override public boolean usingProxy() { return false; }

        @Override
        public String getHeaderField(String name) {
            try {
                return real().getHeaderField(name);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
