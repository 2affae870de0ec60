package com.jetbrains.licenseService.requests;

import java.security.SecureRandom;

import com.jetbrains.licenseService.responses.AbstractResponse;

/**
 * A license server call. Its bean properties are sent as query parameters or headers; the server
 * echoes the salt in its signed reply.
 */
public abstract class AbstractRequest<T extends AbstractResponse> {
  /**
   * Shared by all requests; each instance draws its own salt from it.
   */
  private static final SecureRandom ourRandom = new SecureRandom();

  /**
   * Drawn once per instance, so resending the same request object sends the same salt.
   */
  private final long mySalt = ourRandom.nextLong();

  public abstract String getActionName();

  public long getSalt() {
    return mySalt;
  }
}
