// Stand-in for the host IDE's OptionsEditor: the panel of the settings dialog; it hands itself out under KEY to the components inside it.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class OptionsEditor extends JPanel implements DataProvider {
  public static final DataKey<OptionsEditor> KEY = DataKey.create("options.editor");

  public OptionsEditor() {
    super(new BorderLayout());
  }

  @Nullable
  @Override
  public Object getData(@NotNull String dataId) {
    return KEY.is(dataId) ? this : null;
  }
}
