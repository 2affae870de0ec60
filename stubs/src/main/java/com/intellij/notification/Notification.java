// Stand-in for the host IDE's Notification: notify() prints it and, with a screen, shows it in a small window whose links reach the listener.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;

  public Notification(String groupId, String title, String content, NotificationType type, @Nullable NotificationListener listener) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
    myListener = listener;
  }

  /**
   * The project argument is ignored here, and the notification only goes to standard output and a
   * small window of its own; the IDE's Notification.notify hands it to the notification bus for
   * that project, which shows it in the IDE.
   */
  public void notify(@Nullable Project project) {
    System.out.println("[" + myType + "] " + myGroupId + (myTitle.isEmpty() ? "" : ": " + myTitle) + ": " + myContent);
    if (GraphicsEnvironment.isHeadless()) return;
    SwingUtilities.invokeLater(() -> {
      JEditorPane text = new JEditorPane("text/html", "<html>" + (myTitle.isEmpty() ? "" : "<b>" + myTitle + "</b><br>") + myContent + "</html>");
      text.setEditable(false);
      if (myListener != null) text.addHyperlinkListener(e -> myListener.hyperlinkUpdate(this, e));
      JWindow window = new JWindow();
      JPanel panel = new JPanel(new BorderLayout());
      JButton close = new JButton("x");
      close.addActionListener(e -> window.dispose());
      panel.add(text, BorderLayout.CENTER);
      panel.add(close, BorderLayout.EAST);
      panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      window.getContentPane().add(panel);
      window.pack();
      Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      window.setLocation(screen.x + screen.width - window.getWidth() - 10, screen.y + screen.height - window.getHeight() - 10);
      window.setVisible(true);
    });
  }
}
