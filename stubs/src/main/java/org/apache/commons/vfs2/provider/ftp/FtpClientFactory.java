// Stand-in for the served commons-vfs2 2.0 FtpClientFactory, copied so the FTP connection honours the modified options: socket factories, hidden files, control encoding (set before connecting) and the home folder override.
package org.apache.commons.vfs2.provider.ftp;

import java.io.IOException;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.util.UserAuthenticatorUtils;

public final class FtpClientFactory {
  private FtpClientFactory() {
  }

  public static FTPClient createConnection(String hostname, int port, char[] username, char[] password,
                                           String workingDirectory, FileSystemOptions opts) throws FileSystemException {
    FtpFileSystemConfigBuilder builder = FtpFileSystemConfigBuilder.getInstance();
    FTPClient client = new FTPClient();
    SocketFactory socketFactory = builder.getSocketFactory(opts);
    if (socketFactory != null) client.setSocketFactory(socketFactory);
    ServerSocketFactory serverSocketFactory = builder.getServerSocketFactory(opts);
    if (serverSocketFactory != null) client.setServerSocketFactory(serverSocketFactory);
    return connect(client, hostname, port, username, password, workingDirectory, opts);
  }

  /**
   * Connects and logs in with the options common to FTP and FTPS; FtpsFileSystemConfigBuilder stores
   * them under the same names, so they are read here for both.
   */
  public static <T extends FTPClient> T connect(T client, String hostname, int port, char[] username, char[] password,
                                                String workingDirectory, FileSystemOptions opts) throws FileSystemException {
    FtpFileSystemConfigBuilder builder = FtpFileSystemConfigBuilder.getInstance();
    String user = UserAuthenticatorUtils.toString(username == null ? "anonymous".toCharArray() : username);
    String pass = UserAuthenticatorUtils.toString(password == null ? "anonymous".toCharArray() : password);
    try {
      try {
        FTPFileEntryParserFactory parserFactory = builder.getEntryParserFactory(opts);
        if (parserFactory != null) client.setParserFactory(parserFactory);
        String encoding = builder.getControlEncoding(opts);
        if (encoding != null) client.setControlEncoding(encoding);
        client.setListHiddenFiles(builder.getShowHiddenFiles(opts));

        client.connect(hostname, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
          throw new FileSystemException("vfs.provider.ftp/connect-rejected.error", hostname);
        }
        if (!client.login(user, pass)) {
          throw new FileSystemException("vfs.provider.ftp/login.error", new Object[]{hostname, user}, null);
        }
        if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
          throw new FileSystemException("vfs.provider.ftp/set-binary.error", hostname);
        }
        Integer dataTimeout = builder.getDataTimeout(opts);
        if (dataTimeout != null) client.setDataTimeout(dataTimeout);
        Integer soTimeout = builder.getSoTimeout(opts);
        if (soTimeout != null) client.setSoTimeout(soTimeout);

        String home = builder.getHomeFolderOverride(opts);
        String directory = home != null ? home : workingDirectory;
        if (directory != null && !builder.getUserDirIsRoot(opts) && !client.changeWorkingDirectory(directory)) {
          throw new FileSystemException("vfs.provider.ftp/change-work-directory.error", directory);
        }
        if (builder.getPassiveMode(opts)) client.enterLocalPassiveMode();
        return client;
      }
      catch (IOException e) {
        if (client.isConnected()) client.disconnect();
        throw e;
      }
    }
    catch (FileSystemException e) {
      throw e;
    }
    catch (IOException e) {
      throw new FileSystemException("vfs.provider.ftp/connect.error", new Object[]{hostname}, e);
    }
  }
}
