// Stand-in for the host IDE's JBLoadingPanel: a panel that shows "Loading..." between startLoading and stopLoading.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.*;
import java.awt.*;

public class JBLoadingPanel extends JPanel {
  private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    super(manager);
  }

  public void startLoading() {
    add(myLoadingLabel, BorderLayout.NORTH);
    revalidate();
    repaint();
  }

  public void stopLoading() {
    remove(myLoadingLabel);
    revalidate();
    repaint();
  }
}
