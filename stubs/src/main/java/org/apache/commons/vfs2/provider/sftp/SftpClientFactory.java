// Stand-in for the served commons-vfs2 2.0 SftpClientFactory, copied so the JSch session connects through the socket factory set with the modified SFTP options; the rest is the served behaviour without proxies (nothing here sets one).
package org.apache.commons.vfs2.provider.sftp;

import java.io.File;
import java.util.Properties;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;

public final class SftpClientFactory {
  private SftpClientFactory() {
  }

  public static Session createConnection(String hostname, int port, char[] username, char[] password,
                                         FileSystemOptions opts) throws FileSystemException {
    SftpFileSystemConfigBuilder builder = SftpFileSystemConfigBuilder.getInstance();
    JSch jsch = new JSch();
    File sshDir = null;
    File knownHosts = builder.getKnownHosts(opts);
    if (knownHosts == null) {
      sshDir = findSshDir();
      knownHosts = new File(sshDir, "known_hosts");
    }
    if (builder.getKnownHosts(opts) != null || knownHosts.isFile() && knownHosts.canRead()) {
      try {
        jsch.setKnownHosts(knownHosts.getAbsolutePath());
      }
      catch (JSchException e) {
        throw new FileSystemException("vfs.provider.sftp/known-hosts.error", knownHosts.getAbsolutePath(), e);
      }
    }
    File[] identities = builder.getIdentities(opts);
    if (identities == null) {
      File privateKey = new File(sshDir != null ? sshDir : findSshDir(), "id_rsa");
      identities = privateKey.isFile() && privateKey.canRead() ? new File[]{privateKey} : new File[0];
    }
    for (File identity : identities) {
      try {
        jsch.addIdentity(identity.getAbsolutePath());
      }
      catch (JSchException e) {
        throw new FileSystemException("vfs.provider.sftp/load-private-key.error", identity, e);
      }
    }

    try {
      Session session = jsch.getSession(new String(username), hostname, port);
      if (password != null) session.setPassword(new String(password));
      Integer timeout = builder.getTimeout(opts);
      if (timeout != null) session.setTimeout(timeout);
      UserInfo userInfo = builder.getUserInfo(opts);
      if (userInfo != null) session.setUserInfo(userInfo);
      SocketFactory socketFactory = builder.getSocketFactory(opts);
      if (socketFactory != null) session.setSocketFactory(socketFactory);

      Properties config = new Properties();
      config.setProperty("StrictHostKeyChecking", builder.getStrictHostKeyChecking(opts));
      String preferredAuthentications = builder.getPreferredAuthentications(opts);
      if (preferredAuthentications != null) config.setProperty("PreferredAuthentications", preferredAuthentications);
      String compression = builder.getCompression(opts);
      if (compression != null) {
        config.setProperty("compression.s2c", compression);
        config.setProperty("compression.c2s", compression);
      }
      session.setConfig(config);
      session.setDaemonThread(true);
      session.connect();
      return session;
    }
    catch (Exception e) {
      throw new FileSystemException("vfs.provider.sftp/connect.error", new Object[]{hostname}, e);
    }
  }

  private static File findSshDir() {
    String sshDir = System.getProperty("vfs.sftp.sshdir");
    // Unlike the library, which checks whether the home .ssh folder exists and falls back further
    // when it does not, this stub always returns the home .ssh folder, even when it is missing;
    // the known_hosts and id_rsa checks above then find no file there and skip both.
    return sshDir != null && new File(sshDir).exists() ? new File(sshDir) : new File(System.getProperty("user.home"), ".ssh");
  }
}
