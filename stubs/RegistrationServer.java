// Stand-in for the app's server: takes the FCM token POSTed to /register (server_url's path),
// records and prints it, answers 200. Alone: java stubs/RegistrationServer.java
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;

public class RegistrationServer {
    public final List<String> tokens = new Vector<>();
    public final HttpServer server;

    public RegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/register", exchange -> {
            String token = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()).replaceFirst("^token=", ""), "UTF-8");
            tokens.add(token);
            System.out.println("registered token: " + token);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new RegistrationServer(8080);
    }
}
