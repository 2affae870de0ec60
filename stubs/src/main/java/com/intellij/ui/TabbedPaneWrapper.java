// Stand-in for the host IDE's TabbedPaneWrapper: a JTabbedPane.
package com.intellij.ui;

import com.intellij.openapi.Disposable;

import javax.swing.*;
import javax.swing.event.ChangeListener;

public class TabbedPaneWrapper {
  private final JTabbedPane myTabbedPane = new JTabbedPane();

  /**
   * The parent disposable is ignored here, while the IDE's wrapper ties its tabs' disposal to it.
   */
  public TabbedPaneWrapper(Disposable parentDisposable) {
  }

  public void addTab(String title, JComponent component) {
    myTabbedPane.addTab(title, component);
  }

  public JComponent getComponent() {
    return myTabbedPane;
  }

  public void addChangeListener(ChangeListener listener) {
    myTabbedPane.addChangeListener(listener);
  }

  public int getSelectedIndex() {
    return myTabbedPane.getSelectedIndex();
  }

  public void setSelectedIndex(int index) {
    myTabbedPane.setSelectedIndex(index);
  }
}
