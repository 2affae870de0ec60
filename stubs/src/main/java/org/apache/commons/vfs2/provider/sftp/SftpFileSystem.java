// Stand-in for the served commons-vfs2 2.0 SftpFileSystem, copied so each new channel honours the modified SFTP options: it changes to the home folder override instead of the root and uses the control encoding for file names.
package org.apache.commons.vfs2.provider.sftp;

import java.io.IOException;
import java.util.Collection;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticationData;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.util.UserAuthenticatorUtils;

public class SftpFileSystem extends AbstractFileSystem {
  private Session mySession;
  private ChannelSftp myIdleChannel;

  protected SftpFileSystem(GenericFileName rootName, Session session, FileSystemOptions fileSystemOptions) {
    super(rootName, null, fileSystemOptions);
    mySession = session;
  }

  @Override
  protected void doCloseCommunicationLink() {
    if (myIdleChannel != null) {
      myIdleChannel.disconnect();
      myIdleChannel = null;
    }
    if (mySession != null) {
      mySession.disconnect();
      mySession = null;
    }
  }

  protected ChannelSftp getChannel() throws IOException {
    if (mySession == null || !mySession.isConnected()) {
      doCloseCommunicationLink();
      GenericFileName rootName = (GenericFileName)getRootName();
      UserAuthenticationData authData = null;
      try {
        authData = UserAuthenticatorUtils.authenticate(getFileSystemOptions(), SftpFileProvider.AUTHENTICATOR_TYPES);
        mySession = SftpClientFactory.createConnection(
          rootName.getHostName(), rootName.getPort(),
          UserAuthenticatorUtils.getData(authData, UserAuthenticationData.USERNAME, UserAuthenticatorUtils.toChar(rootName.getUserName())),
          UserAuthenticatorUtils.getData(authData, UserAuthenticationData.PASSWORD, UserAuthenticatorUtils.toChar(rootName.getPassword())),
          getFileSystemOptions());
      }
      catch (Exception e) {
        throw new FileSystemException("vfs.provider.sftp/connect.error", getRootName(), e);
      }
      finally {
        UserAuthenticatorUtils.cleanup(authData);
      }
    }
    try {
      if (myIdleChannel != null) {
        ChannelSftp channel = myIdleChannel;
        myIdleChannel = null;
        return channel;
      }
      ChannelSftp channel = (ChannelSftp)mySession.openChannel("sftp");
      channel.connect();
      SftpFileSystemConfigBuilder builder = SftpFileSystemConfigBuilder.getInstance();
      String encoding = builder.getControlEncoding(getFileSystemOptions());
      String home = builder.getHomeFolderOverride(getFileSystemOptions());
      String workingDirectory = home != null ? home : getRootName().getPath();
      try {
        if (encoding != null) channel.setFilenameEncoding(encoding);
        if (!builder.getUserDirIsRoot(getFileSystemOptions())) channel.cd(workingDirectory);
      }
      catch (SftpException e) {
        throw new FileSystemException("vfs.provider.sftp/change-work-directory.error", workingDirectory);
      }
      return channel;
    }
    catch (JSchException e) {
      throw new FileSystemException("vfs.provider.sftp/connect.error", getRootName(), e);
    }
  }

  protected void putChannel(ChannelSftp channel) {
    if (myIdleChannel == null && channel.isConnected() && !channel.isClosed()) {
      myIdleChannel = channel;
    }
    else {
      // This branch also disconnects a channel that is closed or no longer connected while no
      // channel is idle; in that case the library drops the channel without calling disconnect.
      channel.disconnect();
    }
  }

  @Override
  protected void addCapabilities(Collection<Capability> caps) {
    caps.addAll(SftpFileProvider.capabilities);
  }

  @Override
  protected FileObject createFile(AbstractFileName name) throws FileSystemException {
    return new SftpFileObject(name, this);
  }

  @Override
  public double getLastModTimeAccuracy() {
    return 1000L;
  }
}
