// Stand-in for the host IDE's PopupHandler: shows a registered action group as the context menu of a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;

import javax.swing.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PopupHandler {
  public static void installPopupHandler(final JComponent component, final String groupId, final String place) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        maybeShow(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        maybeShow(e);
      }

      private void maybeShow(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        ActionGroup group = (ActionGroup)ActionManager.getInstance().getAction(groupId);
        if (group != null) ActionManager.getInstance().createActionPopupMenu(place, group).getComponent().show(component, e.getX(), e.getY());
      }
    });
  }
}
