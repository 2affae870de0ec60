package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import org.apache.commons.vfs2.FileName;

/**
 * What the server tree shows besides names, and which remote items it hides.
 */
public interface ServerTreeViewOptions {
  /**
   * Names only, nothing highlighted, nothing hidden: the plain path chooser.
   */
  ServerTreeViewOptions DEFAULT = new ServerTreeViewOptions() {
    public boolean isShowSize() {
      return false;
    }

    public boolean isShowTimestamp() {
      return false;
    }

    public boolean isShowPermissions() {
      return false;
    }

    public boolean isShowPermissionsAsNumber() {
      return false;
    }

    public boolean isHighlightSymlinks() {
      return false;
    }

    public boolean isHighlightMappings() {
      return false;
    }

    // False for every name, dot files included, so the chooser lists every remote item.
    public boolean isHidden(FileName name) {
      return false;
    }
  };

  boolean isShowSize();

  boolean isShowTimestamp();

  boolean isShowPermissions();

  boolean isShowPermissionsAsNumber();

  boolean isHighlightSymlinks();

  boolean isHighlightMappings();

  boolean isHidden(FileName name);
}
