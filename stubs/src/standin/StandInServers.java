package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's fixed servers (chat server, voice API, ...), which can't be had: one
 * HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 (key pair from the key store
 * named by -Djavax.net.ssl.trustStore) serving the same contexts. The code's host names reach them
 * through the hosts file (-Djdk.net.hosts.file). Each server stand-in registers its contexts in
 * its install().
 */
public final class StandInServers {

	private static HttpServer http;
	private static HttpsServer https;

	private StandInServers() {
	}

	/** Starts both servers once and installs every stand-in; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.setExecutor(Executors.newCachedThreadPool(StandInServers::daemon));
			http.start();
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			https.setExecutor(Executors.newCachedThreadPool(StandInServers::daemon));
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers on 127.0.0.1:80/443: " + e, e);
		}
		ChatServer.install();
		WebAssetsServer.install();
		VoiceApiServer.install();
	}

	/** Serves handler at contextPath on both servers. */
	public static synchronized void register(String contextPath, HttpHandler handler) {
		http.createContext(contextPath, handler);
		https.createContext(contextPath, handler);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		return t;
	}
}
