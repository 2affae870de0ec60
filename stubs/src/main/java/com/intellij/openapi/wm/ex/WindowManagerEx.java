// Stand-in for the host IDE's WindowManagerEx: finds a project's frame; the stand-in host's frame is its first open window, if any.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class WindowManagerEx {
  private static final WindowManagerEx ourInstance = new WindowManagerEx();

  public static WindowManagerEx getInstanceEx() {
    return ourInstance;
  }

  /** A frame whose component is the root pane of the first visible window, or a root pane in no window. */
  public IdeFrame findFrameFor(@Nullable Project project) {
    // Ignores the project; the IDE returns that project's frame.
    for (Frame frame : Frame.getFrames()) {
      if (frame.isVisible() && frame instanceof RootPaneContainer) {
        JRootPane rootPane = ((RootPaneContainer)frame).getRootPane();
        return () -> rootPane;
      }
    }
    JRootPane detached = new JRootPane();
    return () -> detached;
  }
}
