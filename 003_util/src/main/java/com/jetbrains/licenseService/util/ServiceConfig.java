package com.jetbrains.licenseService.util;

/**
 * Where the license service is. The address comes from the system property
 * "licenseService.url"; the authorization URL from "licenseService.authorizationUrl", by default
 * the service URL with "/authorize" appended.
 */
public class ServiceConfig {
  public static final String SERVICE_URL_PROPERTY = "licenseService.url";
  public static final String AUTHORIZATION_URL_PROPERTY = "licenseService.authorizationUrl";

  public static String getLicenseServiceUrl() {
    String url = System.getProperty(SERVICE_URL_PROPERTY);
    // There is no default address: a missing property fails at first use, with a message naming
    // the flag to set.
    if (url == null) {
      throw new IllegalStateException("The license service address is not set: -D" + SERVICE_URL_PROPERTY + "=<url>");
    }
    return url;
  }

  public static String getAuthorizationUrl() {
    String url = System.getProperty(AUTHORIZATION_URL_PROPERTY);
    return url != null ? url : getLicenseServiceUrl() + "/authorize";
  }
}
