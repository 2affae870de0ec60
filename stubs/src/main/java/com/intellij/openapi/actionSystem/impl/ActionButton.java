// Stand-in for the host IDE's ActionButton: an icon button that updates and performs one action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActionButton extends JLabel {
  private final AnAction myAction;
  private final Presentation myPresentation;
  private final String myPlace;

  public ActionButton(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull String place, @NotNull Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation;
    myPlace = place;
    setMinimumSize(minimumSize);
    setIcon(presentation.getIcon());
    // Without an icon this stub shows the text; the IDE's ActionButton paints only the icon.
    if (presentation.getIcon() == null) setText(presentation.getText());
    setToolTipText(presentation.getText());
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (isEnabled()) {
          ActionManager.getInstance().performAction(myAction, DataManager.getInstance().getDataContext(ActionButton.this), myPlace, e);
        }
      }
    });
  }

  @NotNull
  public AnAction getAction() {
    return myAction;
  }

  public void setIconInsets(@NotNull Insets insets) {
    setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
  }

  /** Asks the action for its state in this button's data context. */
  public void update() {
    AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(this), myPlace, myPresentation);
    myAction.update(event);
    setVisible(myPresentation.isVisible());
    setEnabled(myPresentation.isEnabled());
    setIcon(myPresentation.getIcon());
  }
}
