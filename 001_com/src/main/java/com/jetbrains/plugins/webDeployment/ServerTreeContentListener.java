package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Collection;
import java.util.EventListener;

import org.jetbrains.annotations.Nullable;

/**
 * Told to reload the parts of a server's tree below the given roots.
 */
public interface ServerTreeContentListener extends EventListener {
  /**
   * @param requestor the tree that asked for the refresh; only it applies selectAfterRefresh
   */
  void refreshSubtree(WebServerConfig server, Collection<WebServerConfig.RemotePath> roots, boolean recursively,
                      @Nullable WebServerConfig.RemotePath selectAfterRefresh, @Nullable Object requestor);
}
