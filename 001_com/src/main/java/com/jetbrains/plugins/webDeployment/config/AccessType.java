package com.jetbrains.plugins.webDeployment.config;

import com.intellij.util.PlatformIcons;
import com.jetbrains.plugins.webDeployment.WDBundle;
import icons.WebDeploymentIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * How a server's files are reached: over a protocol, or as a folder of this machine (LOCAL: the
 * project itself is served, so nothing is transferred; MOUNT: a local or mounted folder).
 */
public enum AccessType {
  FTP("ftp", 21, true),
  SFTP("sftp", 22, true),
  /**
   * FTPS defaults to the explicit-mode port.
   */
  FTPS("ftps", FileTransferConfig.FTPS_EXPLICIT_PORT, true),
  /**
   * LOCAL and MOUNT share the "file" scheme and port 0. Code tells them apart by the constant, not
   * by the scheme.
   */
  LOCAL("file", 0, false),
  MOUNT("file", 0, false);

  @NonNls private final String myScheme;
  private final int myDefaultPort;
  private final boolean myProtocolBased;

  AccessType(@NonNls String scheme, int defaultPort, boolean protocolBased) {
    myScheme = scheme;
    myDefaultPort = defaultPort;
    myProtocolBased = protocolBased;
  }

  public boolean isProtocolBased() {
    return myProtocolBased;
  }

  @NotNull
  public String getTitle() {
    // The key is built from the constant's name, e.g. "accessType.sftp.title". Renaming a constant
    // needs matching bundle keys.
    return WDBundle.message("accessType." + name().toLowerCase() + ".title");
  }

  @NotNull
  public String getDescription() {
    return WDBundle.message("accessType." + name().toLowerCase() + ".description");
  }

  @NonNls
  @NotNull
  public String getScheme() {
    return myScheme;
  }

  public int getDefaultPort() {
    return myDefaultPort;
  }

  @NotNull
  public String getDefaultRootFolder() {
    return "/";
  }

  public Icon getIcon() {
    // Every protocol-based type shares one icon, and folder types share another.
    return myProtocolBased ? WebDeploymentIcons.Ftp : PlatformIcons.FOLDER_ICON;
  }
}
