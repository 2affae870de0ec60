/*
 * Reply to the obtainUserId call, carrying the user id on success.
 */
package com.jetbrains.licenseService.responses;

import com.jetbrains.licenseService.requests.ObtainUserIdRequest;

public class ObtainUserIdResponse extends AbstractResponse {
  private String myUserId;

  /**
   * Lets the response be built empty and filled through its setters.
   */
  public ObtainUserIdResponse() {
  }

  public ObtainUserIdResponse(String userId, ResponseCode responseCode, String message, long salt) {
    super(responseCode, message, salt);
    myUserId = userId;
  }

  /**
   * An ERROR reply without a user id that echoes the request's salt, so it still answers that
   * request.
   */
  public static ObtainUserIdResponse error(String message, ObtainUserIdRequest request) {
    return new ObtainUserIdResponse(null, ResponseCode.ERROR, message, request.getSalt());
  }

  public String getUserId() {
    return myUserId;
  }

  public void setUserId(String userId) {
    myUserId = userId;
  }
}
