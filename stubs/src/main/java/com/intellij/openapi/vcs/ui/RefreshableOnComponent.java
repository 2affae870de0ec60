// Stand-in for the host IDE's RefreshableOnComponent: an option panel a check-in handler shows in the commit dialog.
package com.intellij.openapi.vcs.ui;

import javax.swing.JComponent;

public interface RefreshableOnComponent {
  JComponent getComponent();

  /** Shows the option as last saved; called before the dialog opens. */
  void restoreState();

  /** Takes the option as set in the dialog; called when the commit is confirmed. */
  void saveState();
}
