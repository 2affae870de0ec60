// Stand-in for the host IDE's Content: one tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class Content extends UserDataHolderBase {
  private final JComponent myComponent;
  private final String myDisplayName;
  private Icon myIcon;
  private Disposable myDisposer;

  Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  @Nullable
  Icon getIcon() {
    return myIcon;
  }

  /** Disposed when the content is removed from its tool window. */
  public void setDisposer(Disposable disposer) {
    myDisposer = disposer;
  }

  @Nullable
  Disposable getDisposer() {
    return myDisposer;
  }
}
