// Stand-in for the host IDE's ShowSettingsUtil: shows one settings page in a modal dialog, reset on open, applied on OK or Apply.
package com.intellij.openapi.options;

import com.intellij.openapi.options.newEditor.OptionsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  public boolean editConfigurable(@Nullable Project project, Configurable configurable) {
    return editConfigurable(project, configurable, null);
  }

  /** Returns true when the page was applied; advancedInitialization runs once the page is built and reset. */
  public boolean editConfigurable(@Nullable Project project, final Configurable configurable, @Nullable Runnable advancedInitialization) {
    final OptionsEditor editor = new OptionsEditor();
    DialogWrapper dialog = new DialogWrapper(project, true) {
      {
        setTitle(configurable.getDisplayName());
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        // The page goes in bare, while the real settings dialog wraps it in a scroll pane and
        // margin unless it is marked NoScroll or NoMargin.
        JComponent component = configurable.createComponent();
        if (component != null) editor.add(component, BorderLayout.CENTER);
        configurable.reset();
        return editor;
      }

      @NotNull
      @Override
      protected Action[] createActions() {
        // No Help button is offered here, even when getHelpTopic gives a topic, unlike the real
        // dialog.
        return new Action[]{getOKAction(), getCancelAction(), new AbstractAction("Apply") {
          @Override
          public void actionPerformed(ActionEvent e) {
            apply();
          }
        }};
      }

      @Override
      protected void doOKAction() {
        if (apply()) super.doOKAction();
      }

      private boolean apply() {
        try {
          if (configurable.isModified()) configurable.apply();
          return true;
        }
        catch (ConfigurationException e) {
          Messages.showErrorDialog(editor, e.getMessage(), "Cannot Save Settings");
          return false;
        }
      }
    };
    if (advancedInitialization != null) advancedInitialization.run();
    try {
      return dialog.showAndGet();
    }
    finally {
      configurable.disposeUIResources();
    }
  }
}
