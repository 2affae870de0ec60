// Stand-in for the host IDE's MultiLineLabel: a label that shows each line of its text on its own line.
package com.intellij.openapi.ui.ex;

import javax.swing.*;

public class MultiLineLabel extends JLabel {
  @Override
  public void setText(String text) {
    super.setText(text == null || !text.contains("\n") ? text
                  : "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
  }
}
