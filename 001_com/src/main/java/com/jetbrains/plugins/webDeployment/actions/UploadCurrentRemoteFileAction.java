package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;
import icons.WebDeploymentIcons;

/**
 * Uploads the remote file open in the editor back to its server (registered as
 * "WD.UploadCurrentRemoteFileAction"; the remote edit banner copies its text and icon).
 */
public class UploadCurrentRemoteFileAction extends DumbAwareAction {
  public UploadCurrentRemoteFileAction() {
    // The banner sizes its button by this icon, so it must be set.
    getTemplatePresentation().setIcon(WebDeploymentIcons.Upload);
  }

  @Override
  public void update(AnActionEvent e) {
    // Offered only for remote files. Otherwise the action is hidden as well as disabled.
    final boolean enabled = e.getData(CommonDataKeys.PROJECT) != null && e.getData(CommonDataKeys.VIRTUAL_FILE) instanceof RemoteVirtualFile;
    e.getPresentation().setEnabled(enabled);
    e.getPresentation().setVisible(enabled);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The context is checked again here; update and actionPerformed see separate events.
    if (project == null || !(file instanceof RemoteVirtualFile)) return;
    // Saving first writes unsaved editor text to the file, so the queued upload sends the current
    // content.
    ApplicationManager.getApplication().saveAll();
    RemoteEditedFilesUploadingService.getInstance(project).queueUpload((RemoteVirtualFile)file);
  }
}
