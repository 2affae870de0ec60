// Stand-in for the host IDE's DataManager: the data context of a component, asked of the DataProviders among it and its parents.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  @NotNull
  public static DataManager getInstance() {
    return ourInstance;
  }

  /** The data context of the focused component. */
  @NotNull
  public DataContext getDataContext() {
    return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
  }

  @NotNull
  public DataContext getDataContext(@Nullable Component component) {
    return dataId -> {
      if (PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) return component;
      if (PlatformDataKeys.IS_MODAL_CONTEXT.is(dataId)) {
        return component != null && SwingUtilities.getWindowAncestor(component) instanceof Dialog dialog && dialog.isModal();
      }
      for (Component c = component; c != null; c = c.getParent()) {
        if (c instanceof DataProvider) {
          Object data = ((DataProvider)c).getData(dataId);
          if (data != null) return data;
        }
      }
      return null;
    };
  }
}
