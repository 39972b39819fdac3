package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A stand-in for the update server, its own code (the real server can't be had here): an HTTP
 * server on 127.0.0.1 that serves the files of a folder on a port, and 404 for any other path.
 * The app's requests reach it through Java's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port): a GET of
 * http://update.example/Teach/Stu/android_version.xml gets folder/Teach/Stu/android_version.xml.
 *
 * Run: java -cp target/test-classes standin.UpdateStandIn folder port
 */
public class UpdateStandIn {
	private final HttpServer server;

	private UpdateStandIn(Path folder, int port) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** Serves folder's files on port until stop(). */
	public static UpdateStandIn start(Path folder, int port) throws IOException {
		return new UpdateStandIn(folder, port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("update stand-in: serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
