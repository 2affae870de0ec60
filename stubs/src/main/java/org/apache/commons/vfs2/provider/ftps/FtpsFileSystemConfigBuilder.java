// Stand-in for the modified commons-vfs2 FTPS options: the served 2.0 builder's members plus the modified ones, all applied by FtpsClientFactory.
package org.apache.commons.vfs2.provider.ftps;

import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystem;

/**
 * Shares option names and FtpFileSystem with FtpFileSystemConfigBuilder, so FtpClientFactory reads
 * the options common to FTP and FTPS through that builder.
 */
public final class FtpsFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final FtpsFileSystemConfigBuilder BUILDER = new FtpsFileSystemConfigBuilder();

  private FtpsFileSystemConfigBuilder() {
    super("ftps.");
  }

  public static FtpsFileSystemConfigBuilder getInstance() {
    return BUILDER;
  }

  public void setEntryParserFactory(FileSystemOptions opts, FTPFileEntryParserFactory factory) {
    setParam(opts, "entryParserFactory", factory);
  }

  public void setPassiveMode(FileSystemOptions opts, boolean passiveMode) {
    setParam(opts, "passiveMode", passiveMode);
  }

  public void setUserDirIsRoot(FileSystemOptions opts, boolean userDirIsRoot) {
    setParam(opts, "userDirIsRoot", userDirIsRoot);
  }

  public void setDataTimeout(FileSystemOptions opts, Integer dataTimeout) {
    setParam(opts, "dataTimeout", dataTimeout);
  }

  public void setShowHiddenFiles(FileSystemOptions opts, boolean showHiddenFiles) {
    setParam(opts, "showHiddenFiles", showHiddenFiles);
  }

  public void setHomeFolderOverride(FileSystemOptions opts, String folder) {
    setParam(opts, "homeFolderOverride", folder);
  }

  public void setFtpsMode(FileSystemOptions opts, FtpsMode mode) {
    setParam(opts, "ftpsMode", mode);
  }

  public FtpsMode getFtpsMode(FileSystemOptions opts) {
    FtpsMode mode = (FtpsMode)getParam(opts, "ftpsMode");
    return mode == null ? FtpsMode.EXPLICIT : mode;
  }

  /** The PROT command letter as an int: 'C' Clear, 'S' Safe, 'E' Confidential, 'P' Private. */
  public void setDataChannelProtectionLevel(FileSystemOptions opts, int level) {
    setParam(opts, "dataChannelProtectionLevel", level);
  }

  public Integer getDataChannelProtectionLevel(FileSystemOptions opts) {
    return getInteger(opts, "dataChannelProtectionLevel");
  }

  public void setSocketFactoryWrapper(FileSystemOptions opts, SocketFactoryWrapper wrapper) {
    setParam(opts, "socketFactoryWrapper", wrapper);
  }

  public SocketFactoryWrapper getSocketFactoryWrapper(FileSystemOptions opts) {
    return (SocketFactoryWrapper)getParam(opts, "socketFactoryWrapper");
  }

  public void setServerSocketFactoryWrapper(FileSystemOptions opts, ServerSocketFactoryWrapper wrapper) {
    setParam(opts, "serverSocketFactoryWrapper", wrapper);
  }

  public ServerSocketFactoryWrapper getServerSocketFactoryWrapper(FileSystemOptions opts) {
    return (ServerSocketFactoryWrapper)getParam(opts, "serverSocketFactoryWrapper");
  }

  @Override
  protected Class<? extends FileSystem> getConfigClass() {
    return FtpFileSystem.class;
  }
}
