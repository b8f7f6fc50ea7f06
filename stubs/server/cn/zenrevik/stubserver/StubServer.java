/*
 * Replacement-server stub (tests and runs only, not part of the app): the local replacement for the
 * servers the app talks to, on the JDK's com.sun.net.httpserver, bound to loopback. It answers from the
 * catalogue in stubs/server/data (see Catalog). Each path has its own handler, registered in
 * registerHandlers(). Point the app at it with ConfMgr "appconfig"/"server_host" = getHostPort().
 *
 * Tests: StubServer server = StubServer.start(0); ... server.stop();
 * Runs:  java cn.zenrevik.stubserver.StubServer [port] [dataDir]   (port 18080 when not given)
 */
package cn.zenrevik.stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    /** System property naming the data directory; else stubs/server/data is looked for from the working directory up. */
    public static final String DATA_DIR_PROPERTY = "stubserver.data";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final AdHandler adHandler;
    private final UsageLogHandler usageLogHandler;
    private final AudioHandler audioHandler;

    private StubServer(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        this.adHandler = new AdHandler(catalog);
        this.usageLogHandler = new UsageLogHandler(catalog);
        this.audioHandler = new AudioHandler(catalog);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        registerHandlers();
        server.start();
    }

    /** One handler per path. */
    private void registerHandlers() {
        handle("/search", new SearchHandler(catalog));
        handle("/quku/", new QukuHandler(catalog));
        handle("/cloudlist/sync", new CloudListHandler(catalog));
        handle("/mobi.s", new MobiHandler(catalog));
        handle("/audio/", audioHandler);
        handle("/mv/", new MvHandler(catalog));
        handle("/EcomResourceServer/hideAd.do", new ShieldHandler(catalog));
        handle("/dosoy", usageLogHandler);
        handle("/servicelog", usageLogHandler);
        handle("/access", adHandler);
        handle("/MobileAdServer/MobileAdConf", adHandler);
        handle("/audioad/", adHandler);
        handle("/adlog", adHandler);
        handle("/g.real", adHandler);
        handle("/pic/", new PicHandler(catalog));
        handle("/lyric", new LyricHandler(catalog, false));
        handle("/cover", new LyricHandler(catalog, true));
        AccountHandler account = new AccountHandler(catalog);
        handle("/US_NEW/app/", account);
        handle("/2000002/", account);
        BillingHandler billing = new BillingHandler(catalog);
        handle("/vip/", billing);
        handle("/u.dc", billing);
        handle("/Car_Pay/", billing);
        handle("/check", new CopyrightHandler(catalog));
        handle("/upgrade", new UpgradeHandler(catalog));
    }

    /** Starts a server on loopback; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, Catalog.load(dataDir));
    }

    public static File defaultDataDir() {
        String property = System.getProperty(DATA_DIR_PROPERTY);
        if (property != null) {
            return new File(property);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File data = new File(dir, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server/data");
    }

    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The ad servers' stand-in (for the requests it got). */
    public AdHandler getAdHandler() {
        return adHandler;
    }

    /** The log server's stand-in (for the service log lines it got). */
    public UsageLogHandler getUsageLogHandler() {
        return usageLogHandler;
    }

    /** The song files' handler (to hold a song's answers). */
    public AudioHandler getAudioHandler() {
        return audioHandler;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port": the value of the app's server_host setting. */
    public String getHostPort() {
        return server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("stub server on " + server.getHostPort());
    }
}
