// Stand-in for the host IDE's FileChooser: a JFileChooser that accepts only what the descriptor allows.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.io.File;

public final class FileChooser {
  private FileChooser() {
  }

  @Nullable
  public static VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Component parent, @Nullable Project project,
                                       @Nullable VirtualFile toSelect) {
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
