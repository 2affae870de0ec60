// Stand-in for the host IDE's SimpleToolWindowPanel: a tool bar above (or beside) a content component.
package com.intellij.openapi.ui;

import javax.swing.*;
import java.awt.*;

public class SimpleToolWindowPanel extends JPanel {
  private final boolean myVertical;
  private JComponent myToolbar;
  private JComponent myContent;

  public SimpleToolWindowPanel(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  public void setToolbar(JComponent toolbar) {
    if (myToolbar != null) remove(myToolbar);
    myToolbar = toolbar;
    add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
    revalidate();
  }

  public void setContent(JComponent content) {
    if (myContent != null) remove(myContent);
    myContent = content;
    add(content, BorderLayout.CENTER);
    revalidate();
  }
}
