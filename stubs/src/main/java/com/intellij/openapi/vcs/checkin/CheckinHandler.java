// Stand-in for the host IDE's CheckinHandler: takes part in one commit.
package com.intellij.openapi.vcs.checkin;

public abstract class CheckinHandler {
  /** Called once the commit went through. */
  public void checkinSuccessful() {
  }
}
