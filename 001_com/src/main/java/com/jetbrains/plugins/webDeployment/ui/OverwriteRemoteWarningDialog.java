/*
 * Shows a warning that a file being uploaded differs from the copy on a server, and offers
 * overwrite, merge or skip buttons. Each button closes the dialog with its own exit code.
 * createInstance picks a parent component, or the project if there is none, and then runs the
 * private init. That init fills the title, path and actions before DialogWrapper's init builds the
 * panel and buttons from them. Whether a merge action was created decides both the message text
 * and the set of buttons.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog to warn about new file being different from the one on server and suggest merging the files.
 */
public class OverwriteRemoteWarningDialog extends DialogWrapper {

  private String myFilePath;
  private Action myOverwriteAction;
  private Action myMergeAction;
  private Action mySkipAction;
  private String myServerName;

  /**
   * Exit codes the caller reads after the dialog closes to learn which button was pressed; they
   * sit above DialogWrapper's standard OK and cancel codes so they cannot be mistaken for them.
   */
  public static final int OVERWRITE_EXIT_CODE = 3;
  public static final int MERGE_EXIT_CODE = 4;
  public static final int SKIP_EXIT_CODE = 5;

  /**
   * The constructors are private, so this factory is the way in: it uses the owner's component as
   * parent when there is one, otherwise the owner's project, and always runs init before
   * returning.
   */
  public static OverwriteRemoteWarningDialog createInstance(ConnectionOwner connectionOwner, FileObject file, WebServerConfig server) {
    OverwriteRemoteWarningDialog dialog;
    final Component component = connectionOwner.getComponentForDialogCreation();
    if (component != null) {
      dialog = new OverwriteRemoteWarningDialog(component);
    }
    else {
      dialog = new OverwriteRemoteWarningDialog(connectionOwner.getProjectForDialogCreation());
    }
    dialog.init(file, server);
    return dialog;
  }

  private OverwriteRemoteWarningDialog(Project project) {
    super(project, true);
  }

  private OverwriteRemoteWarningDialog(@NotNull final Component parentComponent) {
    super(parentComponent, true);
  }

  /**
   * The fields must be set before the final init() call, because DialogWrapper's init calls
   * createCenterPanel and createActions, and both read myMergeAction, myFilePath and myServerName.
   */
  private void init(FileObject file, WebServerConfig server) {
    setTitle(WDBundle.message("overwrite.remote.dialog.title", server.getName()));
    myServerName = server.getName();
    myFilePath = server.getPresentablePath(file);
    final FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    // The type is looked up from the last name segment only, so a text type offers Merge, while a
    // binary or read-only type (for example an image) leaves myMergeAction null and only Overwrite
    // and Skip appear.
    final FileType fileType = fileTypeManager.getFileTypeByFileName(file.getName().getBaseName());
    if (!fileType.isBinary() && !fileType.isReadOnly()) {
      myMergeAction = new DialogWrapperExitAction(WDBundle.message("overwrite.remote.dialog.merge.action.name"), MERGE_EXIT_CODE);
    }
    else {
      myMergeAction = null;
    }
    myOverwriteAction = new DialogWrapperExitAction(WDBundle.message("overwrite.remote.dialog.overwrite.action.name"), OVERWRITE_EXIT_CODE);
    mySkipAction = new DialogWrapperExitAction(WDBundle.message("overwrite.remote.dialog.skip.action.name"), SKIP_EXIT_CODE);
    init();
  }

  /**
   * Only usable after createInstance has run, because mySkipAction stays null until init; it
   * relabels the Skip button in place.
   */
  public void setSkipActionTitle(String title) {
    mySkipAction.putValue(Action.NAME, title);
  }

  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    // The message key follows from whether merging is possible, and both texts get the presentable
    // path and the server name as arguments.
    final JLabel label = new JLabel(WDBundle.message(myMergeAction != null ?
                                                     "overwrite.remote.dialog.text" : "overwrite.remote.dialog.text.binary",
                                                     myFilePath, myServerName));
    label.setIconTextGap(10);
    label.setIcon(Messages.getWarningIcon()); 
    panel.add(label, BorderLayout.CENTER);
    panel.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
    return panel;
  }

  @NotNull
  protected Action[] createActions() {
    // Button order is Overwrite, Merge, Skip, or Overwrite, Skip when the file can't be merged.
    if (myMergeAction != null) {
      return new Action[] {myOverwriteAction, myMergeAction, mySkipAction};
    }
    else {
      return new Action[] {myOverwriteAction, mySkipAction};
    }
  }

}
