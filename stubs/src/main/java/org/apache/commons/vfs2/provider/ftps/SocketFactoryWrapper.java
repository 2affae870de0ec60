// Stand-in for the modified commons-vfs2 FTPS socket-factory hook: FtpsClientFactory hands it the default factory and connects through what it returns.
package org.apache.commons.vfs2.provider.ftps;

import javax.net.SocketFactory;

public interface SocketFactoryWrapper {
  SocketFactory wrap(SocketFactory initialFactory);
}
