// Stand-in for the modified commons-vfs2 FTPS server-socket-factory hook: FtpsClientFactory opens active-mode data sockets through what it returns.
package org.apache.commons.vfs2.provider.ftps;

import javax.net.ServerSocketFactory;

public interface ServerSocketFactoryWrapper {
  ServerSocketFactory wrap(ServerSocketFactory initialFactory);
}
