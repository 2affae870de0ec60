// Stand-in for the host IDE's IdeFrame: the main window of a project.
package com.intellij.openapi.wm;

import javax.swing.*;

public interface IdeFrame {
  JComponent getComponent();
}
