package com.jetbrains.plugins.webDeployment.config.sftp;

import com.intellij.util.xmlb.annotations.Attribute;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * SFTP options shared by all servers (stored in webServers.xml); none is set by default.
 */
public class SftpAdvancedOptions implements Cloneable {
  /**
   * The session's compression methods in JSch's form, e.g. "zlib,none"; null keeps JSch's default.
   */
  @Attribute("compression")
  public String myCompression;

  public void applyTo(@NotNull FileSystemOptions options) throws FileSystemException {
    // Null leaves the options untouched, so JSch's own default applies.
    if (myCompression != null) {
      SftpFileSystemConfigBuilder.getInstance().setCompression(options, myCompression);
    }
  }

  @Override
  public SftpAdvancedOptions clone() {
    try {
      // The only field is a String, so a field-by-field copy is enough.
      return (SftpAdvancedOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
