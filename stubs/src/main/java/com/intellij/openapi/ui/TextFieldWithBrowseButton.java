// Stand-in for the host IDE's TextFieldWithBrowseButton: a text field with a "..." button.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(null);
  }

  public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener) {
    super(new JTextField(), browseActionListener);
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  public String getText() {
    return getTextField().getText();
  }

  public void setText(@Nullable String text) {
    getTextField().setText(text);
  }

  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    addActionListener(listener);
  }

  /** A text field with a "..." button that offers no path completion while typing. */
  public static class NoPathCompletion extends TextFieldWithBrowseButton {
    public NoPathCompletion() {
    }

    public NoPathCompletion(ActionListener browseActionListener) {
      super(browseActionListener);
    }
  }
}
