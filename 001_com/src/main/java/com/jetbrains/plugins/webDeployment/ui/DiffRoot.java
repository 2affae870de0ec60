/*
 * Pairs a LocalMappingDiffRoot's local file and mapping with the remote FileObject they correspond
 * to. The constructor is private, so instances come only from create; the local side may be null
 * while the remote side and the mapping are required.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local root together with its remote counterpart; the local side may be missing.
 */
public class DiffRoot extends LocalMappingDiffRoot {
  /**
   * Set once at construction and never null.
   */
  @NotNull private final FileObject myRemote;

  private DiffRoot(@Nullable VirtualFile local, @NotNull FileObject remote, @NotNull DeploymentPathMapping mapping) {
    super(local, mapping);
    myRemote = remote;
  }

  public static DiffRoot create(@Nullable VirtualFile local, @NotNull FileObject remote, @NotNull DeploymentPathMapping mapping) {
    return new DiffRoot(local, remote, mapping);
  }

  @NotNull
  public FileObject getRemote() {
    return myRemote;
  }
}
