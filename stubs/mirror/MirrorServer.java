/* Stand-in for the program mirrors, servers that can't be had here: a small HTTP server on
 * 127.0.0.1 that answers a GET with the file at the request's path under a folder ("/" gives
 * index.html) and 404 when there is none, also when the request reaches it as an HTTP proxy.
 * Start: MirrorServer <folder> [port]. */
package mirror;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MirrorServer {

	private final HttpServer server;
	private final File folder;

	public MirrorServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// a proxy's request names the whole address: only its path picks the file
	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.endsWith("/") ? path + "index.html" : path);
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		MirrorServer mirror = new MirrorServer(new File(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Mirror stand-in on 127.0.0.1:" + mirror.port() + " serves " + args[0]);
	}
}
