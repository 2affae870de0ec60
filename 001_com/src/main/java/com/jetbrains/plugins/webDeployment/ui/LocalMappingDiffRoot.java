package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local file to compare or sync, with the mapping that leads to its remote counterpart.
 */
public class LocalMappingDiffRoot {
  @Nullable private final VirtualFile myLocal;
  @NotNull private final DeploymentPathMapping myMapping;

  /**
   * Protected so that DiffRoot can pass a null local file.
   */
  protected LocalMappingDiffRoot(@Nullable VirtualFile local, @NotNull DeploymentPathMapping mapping) {
    myLocal = local;
    myMapping = mapping;
  }

  /**
   * The public factory requires a local file; only DiffRoot builds a root without one.
   */
  public static LocalMappingDiffRoot create(@NotNull VirtualFile local, @NotNull DeploymentPathMapping mapping) {
    return new LocalMappingDiffRoot(local, mapping);
  }

  /**
   * Null only for a DiffRoot whose local side does not exist.
   */
  @Nullable
  public VirtualFile getLocal() {
    return myLocal;
  }

  @NotNull
  public DeploymentPathMapping getMapping() {
    return myMapping;
  }
}
