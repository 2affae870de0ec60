package com.jetbrains.licenseService.requests;

import com.jetbrains.licenseService.responses.ObtainUserIdResponse;

/**
 * Logs in with a user name and password to get the user id.
 */
public class ObtainUserIdRequest extends AbstractRequest<ObtainUserIdResponse> {
  private final String myLoginName;
  private final String myPassword;

  public ObtainUserIdRequest(String loginName, String password) {
    myLoginName = loginName;
    myPassword = password;
  }

  /**
   * Also readable as the bean properties loginName and password through the getters below.
   */
  public String getActionName() {
    return "obtainUserId";
  }

  public String getLoginName() {
    return myLoginName;
  }

  public String getPassword() {
    return myPassword;
  }
}
