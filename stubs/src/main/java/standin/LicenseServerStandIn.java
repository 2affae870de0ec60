// Stand-in for the licence server: an HTTP server on 127.0.0.1 that refuses every login and every call. It holds no key and signs nothing.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenseServerStandIn {
  private final HttpServer myServer;

  public LicenseServerStandIn() throws IOException {
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myServer.createContext("/", LicenseServerStandIn::refuse);
    myServer.start();
  }

  /** The service URL; the login is at its "/authorize" path, each call at "/rpc/" and the action name. */
  public String getUrl() {
    return "http://127.0.0.1:" + myServer.getAddress().getPort();
  }

  public void stop() {
    myServer.stop(0);
  }

  private static void refuse(HttpExchange exchange) throws IOException {
    try (InputStream in = exchange.getRequestBody()) {
      in.readAllBytes();
    }
    String path = exchange.getRequestURI().getPath();
    int status = path.endsWith("/authorize") ? 401 : path.contains("/rpc/") ? 403 : 404;
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }
}
