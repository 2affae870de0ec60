/*
 * Keeps, for each server id, a set of paths hidden from the server browser. Every method is
 * synchronized on the instance, so the map and its sets change together. Adding creates a server's
 * set on first use, removing leaves the set in place even when empty, and isHidden matches whole
 * path strings only.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs2.FileName;

/**
 * Remote paths hidden from the server browser, per server id; a path is the FileName path, e.g.
 * "/var/www/cache".
 */
public class HiddenPathsManager {
  /**
   * Keyed by server id, so configs that share an id share their hidden paths.
   */
  private final Map<String, Set<String>> myHiddenPaths = new HashMap<String, Set<String>>();

  public synchronized void addHiddenPath(WebServerConfig server, String path) {
    Set<String> paths = myHiddenPaths.get(server.getId());
    if (paths == null) {
      paths = new HashSet<String>();
      myHiddenPaths.put(server.getId(), paths);
    }
    paths.add(path);
  }

  public synchronized void removeHiddenPath(WebServerConfig server, String path) {
    Set<String> paths = myHiddenPaths.get(server.getId());
    if (paths != null) {
      paths.remove(path);
    }
  }

  public synchronized boolean isHidden(WebServerConfig server, FileName name) {
    Set<String> paths = myHiddenPaths.get(server.getId());
    // An exact match: hiding "/var/www/cache" does not hide "/var/www/cache/x".
    return paths != null && paths.contains(name.getPath());
  }
}
