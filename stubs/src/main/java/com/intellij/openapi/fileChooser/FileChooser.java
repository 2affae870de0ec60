// Stand-in for the host IDE's FileChooser: a JFileChooser (in unit-test mode the test's answer) that accepts only what the
// descriptor allows.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.io.File;
import java.util.function.BiFunction;

public final class FileChooser {
  private static BiFunction<FileChooserDescriptor, VirtualFile, VirtualFile> ourTestAnswer;

  private FileChooser() {
  }

  /**
   * In unit-test mode no window opens: the answer gets the descriptor and the preselected file and gives the chosen file
   * (the preselected one when unset); null or a file the descriptor refuses is a cancel.
   */
  public static void setTestAnswer(@Nullable BiFunction<FileChooserDescriptor, VirtualFile, VirtualFile> answer) {
    ourTestAnswer = answer;
  }

  @Nullable
  public static VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Component parent, @Nullable Project project,
                                       @Nullable VirtualFile toSelect) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      VirtualFile chosen = ourTestAnswer == null ? toSelect : ourTestAnswer.apply(descriptor, toSelect);
      return chosen != null && descriptor.isFileSelectable(chosen) ? chosen : null;
    }
    JFileChooser chooser = new JFileChooser() {
      @Override
      public void approveSelection() {
        VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(getSelectedFile());
        if (file != null && descriptor.isFileSelectable(file)) super.approveSelection();
      }
    };
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (toSelect != null) chooser.setSelectedFile(new File(toSelect.getPath()));
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
    return LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
  }
}
