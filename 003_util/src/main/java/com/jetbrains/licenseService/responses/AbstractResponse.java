package com.jetbrains.licenseService.responses;

/**
 * A license server reply: its code, a message for the user and the salt of the request it answers.
 */
public abstract class AbstractResponse {
  private ResponseCode myResponseCode;
  private String myMessage;
  private long mySalt;

  /**
   * With the setters, lets a reply be filled property by property; the salt stays 0 until set.
   */
  protected AbstractResponse() {
  }

  /**
   * The salt should be the one of the request being answered.
   */
  protected AbstractResponse(ResponseCode responseCode, String message, long salt) {
    myResponseCode = responseCode;
    myMessage = message;
    mySalt = salt;
  }

  public ResponseCode getResponseCode() {
    return myResponseCode;
  }

  public void setResponseCode(ResponseCode responseCode) {
    myResponseCode = responseCode;
  }

  public String getMessage() {
    return myMessage;
  }

  public void setMessage(String message) {
    myMessage = message;
  }

  public long getSalt() {
    return mySalt;
  }

  public void setSalt(long salt) {
    mySalt = salt;
  }
}
