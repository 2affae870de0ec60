/*
 * Outcome of a licence server reply: OK or ERROR.
 */
package com.jetbrains.licenseService.responses;

public enum ResponseCode {
  OK,
  ERROR
}
