/*
 * Extends the base context with what transfer operations need to report and decide. Operations
 * count bytes and results, write to the console, ask before overwriting, and read the direction
 * from isServerSideModification. When that flag is true the operations treat the source as local
 * and the target as remote. Copy and Delete keep base revisions through the revision tracker.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.io.IOException;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * The context of a transfer: its config, counters, console, overwrite prompts and progress.
 */
public interface ExecutionContext extends ExecutionContextBase {
  PublishConfig getConfig();

  /**
   * Copy adds the size of the local side of a file, whichever way it went.
   */
  void incBytesTransmitted(long bytes);

  /**
   * The title is a key in the WDBundle messages, such as "transfer.details.processed".
   */
  void incCounter(@PropertyKey(resourceBundle = "messages.WDBundle") String counterTitle);

  void console(String message, ConsoleViewContentType viewContentType);

  boolean isMultipleOperations();

  void showBalloon(String message, MessageType messageType);

  /**
   * @return whether the target may be overwritten
   */
  boolean promptForOverwrite(@Nullable FileObject source, @NotNull FileObject target) throws IOException;

  boolean isServerSideModification();

  boolean isTolerateSetPermissionsErrors();

  @Nullable
  Project getProject();

  boolean isCancellable();

  DeploymentRevisionTracker getRevisionTracker();

  void setCurrentFileFraction(double fraction);

  void setIgnoreOverwriting(boolean ignore);
}
