/*
 * Adds an upload option to the commit dialog and runs the upload after a successful commit. Each
 * handler keeps one server id and name pair, which starts from the stored options. The panel's
 * restoreState loads that pair into a server combo, and saveState writes the combo's choice back,
 * persisting it as well when the options allow. checkinSuccessful resolves the pair's id and
 * starts a transfer task whose operations doScanFiles builds from the selected changes.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * Offers in the commit dialog to upload the committed files to the server chosen there.
 */
public class UploadCheckinHandlerFactory extends CheckinHandlerFactory {
  /**
   * The commit dialog's option and the upload after a successful commit.
   */
  @NotNull
  @Override
  public CheckinHandler createHandler(@NotNull final CheckinProjectPanel panel, @NotNull CommitContext commitContext) {
    final Project project = panel.getProject();
    final PublishConfig config = PublishConfig.getInstance(project);
    return new CheckinHandler() {
      /** The server for this commit: as the options left it, until the commit dialog's choice is saved. */
      private Pair<String, String> myServerIdAndName = config.getUploadOnCheckin();

      /** The server to upload to (one that transfers, or none); kept for later commits only when the options say so. */
      @Override
      public RefreshableOnComponent getAfterCheckinConfigurationPanel(@NotNull Disposable parentDisposable) {
        final WebServerCombo combo = new WebServerCombo(true, -1, true);
        // Ties the combo's lifetime to the commit dialog's disposable so it is released with the
        // dialog.
        Disposer.register(parentDisposable, combo);
        combo.setProject(project);
        final JLabel label = new JLabel(WDBundle.message("upload.on.checkin.label"));
        // Links the label to the combo, so the label's mnemonic moves focus to the combo.
        label.setLabelFor(combo);
        final JPanel component = new JPanel(new BorderLayout());
        component.add(label, BorderLayout.WEST);
        component.add(combo, BorderLayout.CENTER);
        return new RefreshableOnComponent() {
          public JComponent getComponent() {
            return component;
          }

          public void restoreState() {
            // Shows the pair the handler currently holds, which is the stored option until
            // saveState replaces it.
            combo.reset(myServerIdAndName);
          }

          public void saveState() {
            // Updating the handler field means this commit uses the dialog's choice even when that
            // choice is not persisted.
            myServerIdAndName = combo.getSelectedIdAndName();
            // When persisting is off, the next commit dialog again starts from the stored option,
            // not from this choice.
            if (config.isPersistUploadOnCheckin()) config.setUploadOnCheckin(combo.getSelectedServer());
          }
        };
      }

      @Override
      public void checkinSuccessful() {
        // Only the id half of the pair is used for the lookup; a null pair or an unknown id leaves
        // server null.
        final WebServerConfig server = myServerIdAndName == null ? null : WebServersConfigManager.getInstance().findServer(myServerIdAndName.first);
        // Nothing is uploaded when no server is found or the found server needs no transfer.
        if (server == null || !server.needsTransfer()) return;
        // Copies the selected changes into a new list, so the later scan works on the list taken
        // at this moment.
        final List<Change> changes = new ArrayList<Change>(panel.getSelectedChanges());
        // The second argument is 1 for exactly one change and 2 otherwise; for example, 3 changes
        // give the arguments (3, 2, server name).
        final String title = WDBundle.message("upload.changes.to", changes.size(), changes.size() == 1 ? 1 : 2, server.getName());
        FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, config.getTraceLevel());
        // The task is handed to ProgressManager and not waited for; this method returns without a
        // result.
        ProgressManager.getInstance().run(new TransferTask.ListBased(project, true, config, server, title, true, true, true,
                                                                     ProjectDeploymentRevisionTracker.getInstance(project)) {
          @Override
          protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
            return doScanFiles(context, changes);
          }
        });
      }
    };
  }

  /**
   * Builds the upload operations for the files the changes leave behind; deleted files are not
   * uploaded.
   */
  public static TransferTask.ListBased.ResultWithErrors doScanFiles(@NotNull ExecutionContext context, @NotNull List<Change> changes)
    throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
    for (Change change : changes) {
      final ContentRevision afterRevision = change.getAfterRevision();
      // A change without an after revision, such as a deletion, has nothing left locally to
      // upload.
      if (afterRevision == null) continue;
      final FileObject file = DeploymentPathUtils.getLocalFile(afterRevision.getFile().getPath());
      // Files that cannot be resolved as local file objects are skipped without an error.
      if (file != null) {
        // processOutgoing appends its operations to the shared result list and returns its own
        // errors, which are merged into one collection.
        errors.addAll(DeploymentPathUtils.processOutgoing(file, result, context));
      }
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }
}
