/*
 * Base for tasks that compare local mapping roots with their remote counterparts over a
 * RemoteHostTask connection. executeOperations asks the subclass for each root's full data through
 * getFullData and lets validate reject a root with a message. It then passes the accepted roots to
 * the subclass's execute. Rejection messages are collected and shown together as one warning
 * balloon in the given tool window. A FileSystemException aborts the whole run and shows an error
 * balloon instead. print is overridden to output nothing.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalVsRemoteTaskBase<T extends LocalMappingDiffRoot> extends RemoteHostTask {

  private static final Logger LOG = Logger.getInstance(LocalVsRemoteTaskBase.class.getName());
  protected final String myToolWindowId;
  /**
   * The roots to process, in the order executeOperations visits them.
   */
  private final List<T> myRoots;

  public LocalVsRemoteTaskBase(@NotNull Project project,
                               @NotNull String title,
                               WebServerConfig server,
                               String toolWindowId, List<T> roots) {
    // The connection owner, publish config and revision tracker all come from the project, and the
    // task runs in CUSTOM deployment mode.
    super(project, ConnectionOwnerFactory.createConnectionOwner(project), server,
          PublishConfig.getInstance(project), title, true,
          ProjectDeploymentRevisionTracker.getInstance(project), DeploymentMode.CUSTOM);
    myToolWindowId = toolWindowId;
    myRoots = roots;
  }

  @Override
  protected boolean executeOperations(ExecutionContextBase context, RemoteConnection remoteConnection) {
    try {
      final List<DiffRoot> files = new ArrayList<DiffRoot>(myRoots.size());
      final List<String> warnings = new ArrayList<String>();
      for (T root : myRoots) {
        final DiffRoot rootData = getFullData(context, root);
        // Cancellation is checked after each root's data is fetched, before it is validated.
        context.getProgressIndicator().checkCanceled();
        final String warning = validate(root, rootData.getRemote(), context);
        if (warning != null) {
          warnings.add(warning);
          continue;
        }
        files.add(rootData);
      }

      // When no root was accepted, the warnings are still shown and false is returned without
      // calling execute.
      if (files.isEmpty()) {
        showWarnings(warnings);
        return false;
      }
      showWarnings(warnings);

      return execute(files, context, remoteConnection);
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      Util.showBalloonError(getProject(), myToolWindowId, PublishUtils.getMessage(e, false));
      return false;
    }
  }

  protected abstract boolean execute(List<DiffRoot> roots, ExecutionContextBase context, RemoteConnection connection);

  protected abstract DiffRoot getFullData(final ExecutionContextBase context, final T root) throws FileSystemException;

  /**
   * The default accepts every root. Returning a non-null string leaves the root out and adds the
   * text to the warning balloon.
   */
  @Nullable
  protected String validate(final T root, final FileObject remoteItem, final ExecutionContextBase context) {
    return null;
  }

  /**
   * The warnings are joined one per line, and a balloon appears only when the list is non-empty.
   */
  private void showWarnings(List<String> warnings) {
    if (!warnings.isEmpty()) {
      final StringBuilder sb = new StringBuilder();
      for (String warning : warnings) {
        sb.append(warning).append("\n");
      }
      Util.showBalloonWarning(getProject(), myToolWindowId, sb.toString());
    }
  }

  @Override
  protected void print(String text, ConsoleViewContentType contentType) {
  }
}
