/*
 * Asks the default ProxySelector about the URL and returns the first HTTP proxy it lists. It
 * returns null when there is no selector or no HTTP proxy, so DIRECT and SOCKS entries are passed
 * over.
 */
package com.jetbrains.licenseService.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the HTTP proxy the system's proxy selector names for a URL.
 */
public class HttpProxyDiscoveryService {
  @Nullable
  public static Proxy detectProxy(URL url) throws IOException {
    ProxySelector selector = ProxySelector.getDefault();
    if (selector == null) {
      return null;
    }
    try {
      for (Proxy proxy : selector.select(url.toURI())) {
        if (proxy.type() == Proxy.Type.HTTP) {
          return proxy;
        }
      }
      return null;
    }
    catch (URISyntaxException e) {
      // A URL that is not a valid URI is reported as an IOException.
      throw new IOException(e);
    }
  }
}
