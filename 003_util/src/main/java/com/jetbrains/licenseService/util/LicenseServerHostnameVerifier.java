package com.jetbrains.licenseService.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts the license server's host name: its certificate is already checked by
 * RpcUtil.LicenseServerTrustManager.
 */
class LicenseServerHostnameVerifier implements HostnameVerifier {
  public boolean verify(String hostname, SSLSession session) {
    return true;
  }
}
