/*
 * Probes the folder typed in the text field before opening the folder chooser. It runs a
 * File.exists call through Util.runWithTimeout with a 200 ms limit, and a TimeoutException clears
 * an accessibility flag. While that flag is false, getInitialFile returns null, so the chooser
 * does not start at that path. The probe runs before the superclass handler is called.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowseMountedFolderActionListener extends TextBrowseFolderListener {
  private static final long   TIMEOUT                     = 200;
  /**
   * Starts true and is only ever set to false here, by a timed-out probe.
   */
  private boolean             myIsAccessible              = true;

  public BrowseMountedFolderActionListener(@NotNull final FileChooserDescriptor fileChooserDescriptor, @Nullable final Project project) {
    super(fileChooserDescriptor, project);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final String directoryName = getComponentText();
    // An empty text skips the probe, so the flag keeps its current value.
    if (StringUtil.isNotEmpty(directoryName)) {
      try {
        Util.runWithTimeout(TIMEOUT, new Computable<Object>() {
          public Object compute() {
            // The result is ignored; only whether the call finishes in time matters.
            new File(directoryName).exists();
            return null;
          }
        });
      } catch (TimeoutException e1) {
        myIsAccessible = false;
      }
    }
    super.actionPerformed(e);
  }

  @Override
  protected VirtualFile getInitialFile() {
    if (!myIsAccessible) return null;
    return super.getInitialFile();
  }
}
