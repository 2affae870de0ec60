package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The SFTP channel decorator handed to the SFTP file system when SFTP logging is on, which it is
 * while debug logging is enabled for this class.
 */
public class LoggingSftpChannel {
  private static final Logger LOG = Logger.getInstance(LoggingSftpChannel.class.getName());

  public static boolean isEnabled() {
    // Checked on each call, so turning debug logging on or off takes effect at once.
    return LOG.isDebugEnabled();
  }
}
