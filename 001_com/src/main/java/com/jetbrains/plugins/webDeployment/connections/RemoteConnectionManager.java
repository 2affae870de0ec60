/*
 * Keeps one RemoteConnectionPool for each distinct pair of root URI and connection options, in a
 * TreeMap guarded by a single lock. openConnection finds or creates the pool for the requested
 * server and then asks that pool for a connection. A pool is removed and closed when the
 * ConnectionOwner that first created it is disposed. The constructor subscribes to deployment
 * config changes, and each change pushes the current maximum-connection limits into every pool.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager for connections to the servers. Manages count of connections to the certain server.
 *
 * Number of connections per server allowed by the configuration of the server. The common objects of the connections to the same
 * servers are stored by the connection pool.
 *
 * Use {@linkplain #openConnection(ConnectionOwner, String, WebServerConfig, FileTransferConfig.Origin, EventDispatcher, ProgressIndicator)}
 * to get a new connection to a server.
 *
 */
public class RemoteConnectionManager implements DeploymentConfigChangeListener {

  public static final String DEFAULT_IDE_FTP_SYSTEM_TYPE = "UNIX default system type provided by IDE";

  public interface ForceDisconnectListener extends EventListener {
    void forceDisconnect();
  }

  /**
   * Orders keys by URI first and then by FileSystemOptions.compareTo, so the TreeMap treats two
   * keys as the same pool when both parts compare equal; no equals or hashCode is needed.
   */
  private static class ConnectionKey implements Comparable<ConnectionKey>{
    private final String myUri;
    private final FileSystemOptions myFileSystemOptions;

    private ConnectionKey(String uri, FileSystemOptions fileSystemOptions) {
      myUri = uri;
      myFileSystemOptions = fileSystemOptions;
    }

    @Override
    public int compareTo(ConnectionKey o) {
      int i = myUri.compareTo(o.myUri);
      if (i == 0) i = myFileSystemOptions.compareTo(o.myFileSystemOptions);
      return i;
    }
  }

  /**
   * Guards every read and write of myPools; pools do their own locking for everything else.
   */
  private final Object LOCK = new Object();
  // uri and options -> pool
  private final Map<ConnectionKey, RemoteConnectionPool> myPools = new TreeMap<ConnectionKey, RemoteConnectionPool>();

  public RemoteConnectionManager() {
    final Application app = ApplicationManager.getApplication();
    app.getMessageBus().connect(app).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, this);

    // The default FTP system type is set only when the property is absent, so a value supplied to
    // the JVM is kept.
    if (System.getProperty("org.apache.commons.net.ftp.systemType.default") == null) {
      System.setProperty("org.apache.commons.net.ftp.systemType.default", DEFAULT_IDE_FTP_SYSTEM_TYPE);
    }

    // myPools is still empty here, so this call only reads the server list and changes no pool
    // yet.
    deploymentConfigChanged();
  }

  public static RemoteConnectionManager getInstance() {
    return ServiceManager.getService(RemoteConnectionManager.class);
  }

  public RemoteConnection openConnection(@NotNull ConnectionOwner connectionOwner,
                                         @NotNull String title,
                                         @NotNull WebServerConfig server,
                                         @NotNull FileTransferConfig.Origin origin,
                                         @Nullable final EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher,
                                         @Nullable ProgressIndicator pi) throws FileSystemException {

    // The options are built from the owner, title, origin, dispatcher and indicator of this call,
    // so two calls share a pool only when their options compare equal as well as their URIs.
    final ConnectionKey key = new ConnectionKey(server.getFileTransferConfig().getRootUri(),
                                                server.getConnectionOptions(connectionOwner, title, origin, forceDisconnectDispatcher, pi));

    RemoteConnectionPool pool;
    synchronized (LOCK) {
      pool = myPools.get(key);
      if (pool == null) {
        pool = new RemoteConnectionPool(server, connectionOwner, title, origin);
        myPools.put(key, pool);
        // One Disposable is registered per pool, at creation. It removes the pool under LOCK but
        // closes it after leaving LOCK, so the pool's own synchronized close never runs while
        // other servers' lookups are blocked.
        connectionOwner.registerDisposable(new Disposable() {
          @Override
          public void dispose() {
            final RemoteConnectionPool pool;
            synchronized (LOCK) {
              pool = myPools.remove(key);
            }
            if (pool != null) pool.close();
          }
        });
      }
    }
    // Called outside LOCK because opening may retry and wait for minutes; only this pool's monitor
    // is held meanwhile.
    return pool.createConnection(forceDisconnectDispatcher, pi);
  }

  @Override
  public void deploymentConfigChanged() {
    synchronized (LOCK) {
      final List<WebServerConfig> newServers = WebServersConfigManager.getInstance().getServers(false);

      // Every server is offered to every pool, and each pool ignores servers whose id differs from
      // its own; for example, 2 servers and 3 pools make 6 calls.
      for (WebServerConfig newServer : newServers) {
        for (RemoteConnectionPool pool : myPools.values()) {
          pool.updateMaxConnections(newServer);
        }
      }
    }
  }

  @Override
  public void optionsChanged() {

  }

  @Override
  public void excludedPathsChanged() {

  }
}
