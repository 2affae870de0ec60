/*
 * Creates a new file inside the single selected remote directory of the server browser and opens
 * it for editing. update reuses CreateSubfolderAction.isEnabled. actionPerformed asks for a name,
 * picks publish settings and queues an ExtendedNotificationBrowserTask over the browser's existing
 * connection. The task builds one CreateRemoteFile operation. Its execute creates the file only if
 * it is missing and schedules it for selection in the server tree. It then opens the file in an
 * editor, or warns when the name is taken by something that is not a file.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.MessageType;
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
import com.jetbrains.plugins.webDeployment.remoteEdit.EditRemoteFileAction;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.NameScope;

public class CreateFileAction extends DumbAwareAction {

  @Override
  public void update(AnActionEvent e) {
    boolean enabled = CreateSubfolderAction.isEnabled(e.getDataContext());

    // In popup menus an unavailable action is hidden; elsewhere, such as toolbars, it stays
    // visible but disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
    else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  public void actionPerformed(final AnActionEvent event) {
    Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(event.getDataContext());
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());
    final FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());

    // actionPerformed re-checks its inputs instead of relying on update, and needs exactly one
    // remote item, which is the parent directory.
    if (files == null || files.length != 1 || connection == null) {
      return;
    }

    final Project project = CommonDataKeys.PROJECT.getData(event.getDataContext());
    final ServerTree tree = WebDeploymentDataKeys.SERVER_TREE.getData(event.getDataContext());
    final boolean modal = PlatformDataKeys.IS_MODAL_CONTEXT.getData(event.getDataContext());

    String title = WDBundle.message("create.file.action.title", server.getName());
    // checkInput and canClose share one rule: blank input such as "  " is rejected, while " a "
    // passes untrimmed.
    InputValidator validator = new InputValidator() {
      public boolean checkInput(String inputString) {
        return canClose(inputString);
      }

      public boolean canClose(String inputString) {
        return !StringUtil.isEmptyOrSpaces(inputString);
      }
    };

    final String childName = Messages.showInputDialog(component, WDBundle.message("prompt.enter.new.file.name"), title,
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


    new ExtendedNotificationBrowserTask(project, ConnectionOwnerFactory.createConnectionOwner(project, component),
                                        publishConfig, server,
                                        WDBundle.message("create.file.action.title", childName), modal, component,
                                        WDBundle.message("create.file.action.title"), DeploymentRevisionTracker.DEAF, true, true) {
      @Override
      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext executionContext) throws FileSystemException {
        final Ref<WebServerConfig.RemotePath> childPath = new Ref<>();
        // NameScope.CHILD makes Commons VFS reject names that are not a direct child, such as
        // "a/b" or "..", with a FileSystemException.
        final FileObject fileObject = files[0].resolveFile(childName, NameScope.CHILD);
        // The path is kept in a Ref so the operation's execute, which runs later, can read it for
        // selection.
        childPath.set(server.getRemotePath(fileObject));
        List<TransferOperation.CreateRemoteFile> result = new ArrayList<>();

        result.add(new TransferOperation.CreateRemoteFile("", fileObject) {
          @Override
          public void execute(ExecutionContext executionContext) throws FileSystemException {
            // Refreshing first keeps the exists() check from relying on older state of the remote
            // file.
            DeploymentPathUtils.refreshRemoteFile(fileObject, executionContext);
            // An existing entry is not recreated; it is only counted as processed.
            if (!fileObject.exists()) {
              super.execute(executionContext);
            } else {
              executionContext.incCounter("transfer.details.processed");
            }
            // Selection is scheduled whether the file was created or already there.
            executionContext.scheduleForSelection(childPath.get(), tree);
            if (fileObject.isFile()) {
              if (project != null) {
                // invokeLater moves opening the editor onto the event dispatch thread; without a
                // project nothing is opened.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                  public void run() {
                    EditRemoteFileAction.editRemoteFile(server, project, fileObject, connection);
                  }
                });
              }
            }
            else {
              // just show exists
              showBalloon(MessageType.WARNING, WDBundle.message("0.already.exists", fileObject.getName().getBaseName()), false);
            }
          }
        });
        // One operation, with an empty errors-and-exclusions set.
        return new TransferTask.ListBased.ResultWithErrors(result, new DeploymentPathUtils.ErrorsAndExclusions());
      }

      // Hands the task the server browser's connection, the same one later passed to
      // editRemoteFile.
      @Override
      protected RemoteConnection getExistingConnection() {
        return connection;
      }
    }.queue();
  }
}
