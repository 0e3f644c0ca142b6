// Stand-in for the app's upload server, whose cloud storage can't be had here: stores each file sent as
// POST /upload?name=<file name> under that name in the folder and answers 200; no name gets 400.
// Run: java stubs/server/upload/UploadServer.java <port> <folder>
package upload;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;

public class UploadServer {

    public static HttpServer start(int port, Path folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean named = query != null && query.matches("name=.+");
            if (named) {
                Path name = Path.of(URLDecoder.decode(query.substring(5), "UTF-8")).getFileName();
                Files.deleteIfExists(folder.resolve(name));
                Files.copy(exchange.getRequestBody(), folder.resolve(name));
            }
            exchange.sendResponseHeaders(named ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Files.createDirectories(Path.of(args[1])));
    }
}
