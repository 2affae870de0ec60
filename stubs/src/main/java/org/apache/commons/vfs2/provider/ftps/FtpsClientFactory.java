// Stand-in for the served commons-vfs2 2.0 FtpsClientFactory, copied so the FTPS connection honours the modified options: FTPS mode, socket factory wrappers and data channel protection, plus those FtpClientFactory applies.
package org.apache.commons.vfs2.provider.ftps;

import java.io.IOException;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpClientFactory;

public final class FtpsClientFactory {
  private FtpsClientFactory() {
  }

  public static FTPSClient createConnection(String hostname, int port, char[] username, char[] password,
                                            String workingDirectory, FileSystemOptions opts) throws FileSystemException {
    FtpsFileSystemConfigBuilder builder = FtpsFileSystemConfigBuilder.getInstance();
    final SocketFactoryWrapper socketWrapper = builder.getSocketFactoryWrapper(opts);
    final ServerSocketFactoryWrapper serverSocketWrapper = builder.getServerSocketFactoryWrapper(opts);
    FTPSClient client = new FTPSClient(builder.getFtpsMode(opts) == FtpsMode.IMPLICIT) {
      // PROT replaces the data socket factories, so the wrappers go round every factory set.
      @Override
      public void setSocketFactory(SocketFactory factory) {
        super.setSocketFactory(factory);
        if (socketWrapper != null) _socketFactory_ = socketWrapper.wrap(_socketFactory_);
      }

      @Override
      public void setServerSocketFactory(ServerSocketFactory factory) {
        super.setServerSocketFactory(factory);
        if (serverSocketWrapper != null) _serverSocketFactory_ = serverSocketWrapper.wrap(_serverSocketFactory_);
      }
    };
    client.setSocketFactory(null);
    client.setServerSocketFactory(null);
    FtpClientFactory.connect(client, hostname, port, username, password, workingDirectory, opts);

    Integer level = builder.getDataChannelProtectionLevel(opts);
    if (level != null) {
      try {
        client.execPBSZ(0);
        client.execPROT(String.valueOf((char)level.intValue()));
      }
      catch (IOException e) {
        try {
          client.disconnect();
        }
        catch (IOException ignored) {
        }
        throw new FileSystemException("vfs.provider.ftp/connect.error", new Object[]{hostname}, e);
      }
    }
    return client;
  }
}
