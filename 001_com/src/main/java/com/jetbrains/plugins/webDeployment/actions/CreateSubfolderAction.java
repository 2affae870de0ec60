/*
 * Creates a subfolder inside the single selected remote directory of the server browser. isEnabled
 * holds the availability rule that update uses here and in CreateFileAction. actionPerformed asks
 * for a folder name, picks publish settings and queues an ExtendedNotificationBrowserTask over the
 * browser's existing connection. Its operations list holds one CreateFolder for the child path.
 * After that operation runs, the new folder is scheduled for selection in the server tree.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ultimate.UltimateVerifier;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExtendedNotificationBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.NameScope;

public class CreateSubfolderAction extends DumbAwareAction {
  @Override
  public void update(AnActionEvent e) {
    boolean enabled = isEnabled(e.getDataContext());

    // Hidden in popup menus when unavailable, only disabled elsewhere.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
    else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  /**
   * True only when a context component, server config and connection are present, exactly one tree
   * node is selected and it is a directory, and at least one remote item exists; for example, two
   * selected folders or one selected file give false.
   */
  static boolean isEnabled(DataContext dataContext) {
    if (PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext) == null) {
      return false;
    }
    if (WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext) == null) {
      return false;
    }
    if (WebDeploymentDataKeys.REMOTE_CONNECTION.getData(dataContext) == null) {
      return false;
    }
    ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    if (nodes == null || nodes.length != 1 || !nodes[0].isDirectory()) {
      return false;
    }

    FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(dataContext);
    // This allows several remote items, but actionPerformed still requires exactly one.
    return files != null && files.length != 0;
  }

  public void actionPerformed(final AnActionEvent event) {
    Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(event.getDataContext());
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());
    final FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());

    // Inputs are re-checked here; exactly one remote item, the parent directory, is needed.
    if (files == null || files.length != 1 || connection == null) {
      return;
    }

    Project project = CommonDataKeys.PROJECT.getData(event.getDataContext());
    final ServerTree tree = WebDeploymentDataKeys.SERVER_TREE.getData(event.getDataContext());
    final boolean modal = PlatformDataKeys.IS_MODAL_CONTEXT.getData(event.getDataContext());

    String title = WDBundle.message("create.folder.action.title", server.getName());
    // Blank names such as "  " keep the dialog from closing; others pass untrimmed.
    InputValidator validator = new InputValidator() {
      public boolean checkInput(String inputString) {
        return canClose(inputString);
      }

      public boolean canClose(String inputString) {
        return !StringUtil.isEmptyOrSpaces(inputString);
      }
    };

    final String childName = Messages.showInputDialog(component, WDBundle.message("prompt.enter.new.folder.name"), title,
                                                      Messages.getQuestionIcon(), "", validator);
    // A null name means the dialog was cancelled.
    if (childName == null) {
      return;
    }
    PublishConfig publishConfig;
    // A real project contributes a clone of its publish settings; with no project or the default
    // project a fresh PublishConfig is built.
    if (project != null && ! project.isDefault()) {
      publishConfig = PublishConfig.getInstance(project).clone();
    } else {
      publishConfig = new PublishConfig(null, UltimateVerifier.getInstance());
    }

    // Filled when the operations list is built and read again in execute, so it sits outside the
    // task.
    final Ref<WebServerConfig.RemotePath> childPath = new Ref<>();

    new ExtendedNotificationBrowserTask(project, ConnectionOwnerFactory.createConnectionOwner(project, component),
                                        publishConfig, server,
                                        WDBundle.message("create.folder.action.title", childName), modal, component,
                                        WDBundle.message("create.folder.action.title"), DeploymentRevisionTracker.DEAF, true, true) {
      @Override
      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext executionContext) throws FileSystemException {
        // NameScope.CHILD rejects names that are not a direct child, such as "a/b", with a
        // FileSystemException.
        FileObject fileObject = files[0].resolveFile(childName, NameScope.CHILD);
        childPath.set(server.getRemotePath(fileObject));
        List<TransferOperation.CreateFolder> result = new ArrayList<>();
        // The folder operation takes the remote path, not the FileObject, and unlike file creation
        // does no existence check here.
        result.add(new TransferOperation.CreateFolder(childPath.get()) {
          @Override
          public void execute(ExecutionContext executionContext) throws FileSystemException {
            // Creation comes first, so if it throws, no selection is scheduled.
            super.execute(executionContext);
            executionContext.scheduleForSelection(childPath.get(), tree);
          }
        });
        // One operation, with an empty errors-and-exclusions set.
        return new TransferTask.ListBased.ResultWithErrors(result, new DeploymentPathUtils.ErrorsAndExclusions());
      }

      // Hands the task the connection taken from the server browser's data context.
      @Override
      protected RemoteConnection getExistingConnection() {
        return connection;
      }
    }.queue();
  }
}
