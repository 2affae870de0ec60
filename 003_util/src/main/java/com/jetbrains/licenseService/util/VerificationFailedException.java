package com.jetbrains.licenseService.util;

/**
 * A license server reply or request that could not be trusted: a bad signature, a salt mismatch or
 * a request that could not be built.
 */
public class VerificationFailedException extends Exception {
  public VerificationFailedException(String message) {
    super(message);
  }

  /**
   * With only a cause, getMessage() returns the cause's toString().
   */
  public VerificationFailedException(Throwable cause) {
    super(cause);
  }

  public VerificationFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
