// Stand-in for the host IDE's FileChooserDescriptor: what a file chooser may pick (files, folders, one or many) and its title.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private String myTitle;

  /**
   * The jar and multiple-choice flags are ignored here, unlike the IDE, which keeps them.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  /** Whether {@code file} may be picked; by default any file or folder of the kinds chosen. */
  public boolean isFileSelectable(VirtualFile file) {
    return file.isDirectory() ? myChooseFolders : myChooseFiles;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }
}
