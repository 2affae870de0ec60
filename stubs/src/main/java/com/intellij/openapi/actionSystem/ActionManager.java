// Stand-in for the host IDE's ActionManager: the registry of actions by id (filled from plugin.xml), menus, toolbars and action listeners.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.ide.actions.EditActions;
import com.intellij.ide.actions.SaveAllAction;
import com.intellij.ide.actions.SaveDocumentAction;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.diff.CompareClipboardWithSelectionAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();
  private final List<AnActionListener> myListeners = new CopyOnWriteArrayList<>();

  /**
   * Only these seven ids are registered up front here, whereas the IDE's ActionManager registers
   * every action declared in the platform and plugin descriptors, so getAction gives null for any
   * other id until registerAction adds it.
   */
  private ActionManager() {
    registerAction("SaveAll", new SaveAllAction());
    registerAction("SaveDocument", new SaveDocumentAction());
    registerAction("CompareClipboardWithSelection", new CompareClipboardWithSelectionAction());
    registerAction("$Cut", EditActions.cut());
    registerAction("$Copy", EditActions.copy());
    registerAction("$Paste", EditActions.paste());
    registerAction("$Delete", EditActions.delete());
  }

  @NotNull
  public static ActionManager getInstance() {
    return ourInstance;
  }

  public void registerAction(@NotNull String id, @NotNull AnAction action) {
    if (myActions.putIfAbsent(id, action) != null) {
      throw new IllegalArgumentException("Action id " + id + " is already registered");
    }
  }

  public void unregisterAction(@NotNull String id) {
    myActions.remove(id);
  }

  @Nullable
  public AnAction getAction(@NotNull String id) {
    return myActions.get(id);
  }

  public void addAnActionListener(@NotNull AnActionListener listener) {
    myListeners.add(listener);
  }

  public void removeAnActionListener(@NotNull AnActionListener listener) {
    myListeners.remove(listener);
  }

  /**
   * Updates {@code action} in {@code dataContext} and, when it is enabled and visible, performs it, telling the action listeners before
   * and after. Returns whether it was performed.
   */
  public boolean performAction(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull String place,
                               @Nullable InputEvent inputEvent) {
    AnActionEvent event = AnActionEvent.createFromAnAction(action, inputEvent, place, dataContext);
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) return false;
    for (AnActionListener listener : myListeners) {
      listener.beforeActionPerformed(action, dataContext, event);
    }
    action.actionPerformed(event);
    for (AnActionListener listener : myListeners) {
      listener.afterActionPerformed(action, dataContext, event);
    }
    return true;
  }

  /** A tool bar of buttons for the group's children, refreshed when its component is taken and twice a second while shown. */
  @NotNull
  public ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    JToolBar toolBar = new JToolBar(horizontal ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
    toolBar.setFloatable(false);
    AnAction[][] shown = {null};
    Runnable refresh = () -> {
      AnAction[] children = group.getChildren(null);
      if (!Arrays.equals(children, shown[0])) {
        shown[0] = children;
        toolBar.removeAll();
        for (AnAction child : children) {
          if (child instanceof Separator) {
            toolBar.addSeparator();
          }
          else {
            toolBar.add(new ActionButton(child, child.getTemplatePresentation().clone(), place, new Dimension(22, 22)));
          }
        }
        toolBar.revalidate();
        toolBar.repaint();
      }
      for (Component button : toolBar.getComponents()) {
        if (button instanceof ActionButton) ((ActionButton)button).update();
      }
    };
    new Timer(500, e -> {
      if (toolBar.isShowing()) refresh.run();
    }).start();
    refresh.run();
    return new ActionToolbar() {
      @NotNull
      @Override
      public JComponent getComponent() {
        refresh.run();
        return toolBar;
      }

      @Override
      public void setSecondaryActionsTooltip(String tooltip) {
        // Here the tooltip goes on the whole tool bar; the IDE's toolbar shows it only on the
        // button that opens its secondary actions.
        toolBar.setToolTipText(tooltip);
      }
    };
  }

  /** A popup menu whose items are built from the group each time it opens, in the data context of its invoker. */
  @NotNull
  public ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) {
    JPopupMenu menu = new JPopupMenu();
    menu.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        menu.removeAll();
        DataContext context = DataManager.getInstance().getDataContext(menu.getInvoker());
        addItems(menu, group, place, context);
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    return () -> menu;
  }

  private void addItems(JComponent menu, ActionGroup group, String place, DataContext context) {
    for (AnAction child : group.getChildren(null)) {
      if (child instanceof Separator) {
        if (menu instanceof JPopupMenu) ((JPopupMenu)menu).addSeparator(); else ((JMenu)menu).addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromAnAction(child, null, place, context);
      child.update(event);
      Presentation presentation = event.getPresentation();
      if (!presentation.isVisible()) continue;
      if (child instanceof ActionGroup && !((ActionGroup)child).isPopup()) {
        addItems(menu, (ActionGroup)child, place, context);
        continue;
      }
      JMenuItem item;
      if (child instanceof ActionGroup) {
        item = new JMenu(presentation.getText());
        addItems(item, (ActionGroup)child, place, context);
      }
      else {
        item = child instanceof ToggleAction ? new JCheckBoxMenuItem(presentation.getText(), ((ToggleAction)child).isSelected(event))
                                             : new JMenuItem(presentation.getText());
        item.addActionListener(e -> performAction(child, context, place, null));
      }
      item.setIcon(presentation.getIcon());
      item.setToolTipText(presentation.getDescription());
      item.setEnabled(presentation.isEnabled());
      menu.add(item);
    }
  }
}
