// Stand-in for the host IDE's NamedConfigurable: the settings page of one named object in a master-details list.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class NamedConfigurable<T> implements Configurable {
  public abstract T getEditableObject();

  /** Shown beside the name in the list. */
  @Nullable
  public Icon getIcon(boolean expanded) {
    return null;
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }
}
