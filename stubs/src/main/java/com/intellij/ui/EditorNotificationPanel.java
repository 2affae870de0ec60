// Stand-in for the host IDE's EditorNotificationPanel: a strip above an editor with a message and action links.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class EditorNotificationPanel extends JPanel {
  protected final JLabel myLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public EditorNotificationPanel() {
    super(new BorderLayout());
    setBackground(new Color(0xf5f5dc));
    myLinksPanel.setOpaque(false);
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public HyperlinkLabel createActionLabel(String text, final Runnable action) {
    HyperlinkLabel label = new HyperlinkLabel();
    label.setHyperlinkText(text);
    label.addHyperlinkListener(e -> action.run());
    myLinksPanel.add(label);
    return label;
  }
}
