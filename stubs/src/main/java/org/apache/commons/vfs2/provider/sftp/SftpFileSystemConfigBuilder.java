// Stand-in for the modified commons-vfs2 SFTP options: the served 2.0 builder's members in use plus the modified ones; SftpClientFactory applies the socket factory, SftpFileSystem the home folder and control encoding; the channel decorator is only stored (the served provider makes its own channels).
package org.apache.commons.vfs2.provider.sftp;

import java.io.File;

import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;

public final class SftpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final SftpFileSystemConfigBuilder BUILDER = new SftpFileSystemConfigBuilder();

  private SftpFileSystemConfigBuilder() {
    super("sftp.");
  }

  public static SftpFileSystemConfigBuilder getInstance() {
    return BUILDER;
  }

  public void setUserInfo(FileSystemOptions opts, UserInfo info) {
    setParam(opts, "userInfo", info);
  }

  public UserInfo getUserInfo(FileSystemOptions opts) {
    return (UserInfo)getParam(opts, "userInfo");
  }

  public void setKnownHosts(FileSystemOptions opts, File knownHosts) throws FileSystemException {
    setParam(opts, "knownHosts", knownHosts);
  }

  public File getKnownHosts(FileSystemOptions opts) {
    return (File)getParam(opts, "knownHosts");
  }

  public void setIdentities(FileSystemOptions opts, File[] identities) throws FileSystemException {
    setParam(opts, "identities", identities);
  }

  public File[] getIdentities(FileSystemOptions opts) {
    return (File[])getParam(opts, "identities");
  }

  public void setCompression(FileSystemOptions opts, String compression) throws FileSystemException {
    setParam(opts, "compression", compression);
  }

  public String getCompression(FileSystemOptions opts) {
    return getString(opts, "compression");
  }

  public String getStrictHostKeyChecking(FileSystemOptions opts) {
    return getString(opts, "StrictHostKeyChecking", "no");
  }

  public void setUserDirIsRoot(FileSystemOptions opts, boolean userDirIsRoot) {
    setParam(opts, "userDirIsRoot", userDirIsRoot);
  }

  public boolean getUserDirIsRoot(FileSystemOptions opts) {
    return getBoolean(opts, "userDirIsRoot", true);
  }

  public void setTimeout(FileSystemOptions opts, Integer timeout) {
    setParam(opts, "timeout", timeout);
  }

  public Integer getTimeout(FileSystemOptions opts) {
    return getInteger(opts, "timeout");
  }

  public void setPreferredAuthentications(FileSystemOptions opts, String preferredAuthentications) {
    setParam(opts, "PreferredAuthentications", preferredAuthentications);
  }

  public String getPreferredAuthentications(FileSystemOptions opts) {
    return getString(opts, "PreferredAuthentications");
  }

  /** The folder the channel changes to, in place of the root, when the user dir is not the root. */
  public void setHomeFolderOverride(FileSystemOptions opts, String folder) {
    setParam(opts, "homeFolderOverride", folder);
  }

  public String getHomeFolderOverride(FileSystemOptions opts) {
    return getString(opts, "homeFolderOverride");
  }

  public void setControlEncoding(FileSystemOptions opts, String encoding) {
    setParam(opts, "controlEncoding", encoding);
  }

  public String getControlEncoding(FileSystemOptions opts) {
    return getString(opts, "controlEncoding");
  }

  public void setSftpChannelDecorator(FileSystemOptions opts, Class<?> decoratorClass) {
    setParam(opts, "sftpChannelDecorator", decoratorClass);
  }

  public void setSocketFactory(FileSystemOptions opts, SocketFactory factory) {
    setParam(opts, "socketFactory", factory);
  }

  public SocketFactory getSocketFactory(FileSystemOptions opts) {
    return (SocketFactory)getParam(opts, "socketFactory");
  }

  @Override
  protected Class<? extends FileSystem> getConfigClass() {
    return SftpFileSystem.class;
  }
}
