// Stand-in for the modified commons-vfs2 FTP options: the served 2.0 builder's members plus the modified ones; FtpClientFactory applies them, except compatible mode and force-LIST, which are only stored (the served FTP provider always lists with LIST).
package org.apache.commons.vfs2.provider.ftp;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Options are stored under plain names for FtpFileSystem, the file system of both FTP and FTPS, so
 * FtpsFileSystemConfigBuilder shares them and FtpClientFactory reads them for either.
 */
public final class FtpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final FtpFileSystemConfigBuilder BUILDER = new FtpFileSystemConfigBuilder();

  private FtpFileSystemConfigBuilder() {
    super("ftp.");
  }

  public static FtpFileSystemConfigBuilder getInstance() {
    return BUILDER;
  }

  public void setEntryParserFactory(FileSystemOptions opts, FTPFileEntryParserFactory factory) {
    setParam(opts, "entryParserFactory", factory);
  }

  public FTPFileEntryParserFactory getEntryParserFactory(FileSystemOptions opts) {
    return (FTPFileEntryParserFactory)getParam(opts, "entryParserFactory");
  }

  public void setPassiveMode(FileSystemOptions opts, boolean passiveMode) {
    setParam(opts, "passiveMode", passiveMode);
  }

  public boolean getPassiveMode(FileSystemOptions opts) {
    return getBoolean(opts, "passiveMode", false);
  }

  public void setUserDirIsRoot(FileSystemOptions opts, boolean userDirIsRoot) {
    setParam(opts, "userDirIsRoot", userDirIsRoot);
  }

  public boolean getUserDirIsRoot(FileSystemOptions opts) {
    return getBoolean(opts, "userDirIsRoot", false);
  }

  public void setDataTimeout(FileSystemOptions opts, Integer dataTimeout) {
    setParam(opts, "dataTimeout", dataTimeout);
  }

  public Integer getDataTimeout(FileSystemOptions opts) {
    return getInteger(opts, "dataTimeout");
  }

  public void setSoTimeout(FileSystemOptions opts, Integer soTimeout) {
    setParam(opts, "soTimeout", soTimeout);
  }

  public Integer getSoTimeout(FileSystemOptions opts) {
    return getInteger(opts, "soTimeout");
  }

  public void setControlEncoding(FileSystemOptions opts, String encoding) {
    setParam(opts, "controlEncoding", encoding);
  }

  public String getControlEncoding(FileSystemOptions opts) {
    return getString(opts, "controlEncoding");
  }

  public void setShowHiddenFiles(FileSystemOptions opts, boolean showHiddenFiles) {
    setParam(opts, "showHiddenFiles", showHiddenFiles);
  }

  public boolean getShowHiddenFiles(FileSystemOptions opts) {
    return getBoolean(opts, "showHiddenFiles", false);
  }

  /** The folder the connection changes to after login, in place of the root, when the user dir is not the root. */
  public void setHomeFolderOverride(FileSystemOptions opts, String folder) {
    setParam(opts, "homeFolderOverride", folder);
  }

  public String getHomeFolderOverride(FileSystemOptions opts) {
    return getString(opts, "homeFolderOverride");
  }

  public void setCompatibleMode(FileSystemOptions opts, boolean compatibleMode) {
    setParam(opts, "compatibleMode", compatibleMode);
  }

  public void setForceListCommand(FileSystemOptions opts, boolean forceListCommand) {
    setParam(opts, "forceListCommand", forceListCommand);
  }

  public void setSocketFactory(FileSystemOptions opts, SocketFactory factory) {
    setParam(opts, "socketFactory", factory);
  }

  public SocketFactory getSocketFactory(FileSystemOptions opts) {
    return (SocketFactory)getParam(opts, "socketFactory");
  }

  public void setServerSocketFactory(FileSystemOptions opts, ServerSocketFactory factory) {
    setParam(opts, "serverSocketFactory", factory);
  }

  public ServerSocketFactory getServerSocketFactory(FileSystemOptions opts) {
    return (ServerSocketFactory)getParam(opts, "serverSocketFactory");
  }

  @Override
  protected Class<? extends FileSystem> getConfigClass() {
    return FtpFileSystem.class;
  }
}
