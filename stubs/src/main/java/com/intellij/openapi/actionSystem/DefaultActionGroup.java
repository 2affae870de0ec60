// Stand-in for the host IDE's DefaultActionGroup: a group with a mutable list of children.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(@Nullable String text, boolean popup) {
    super(text, popup);
  }

  public void add(@NotNull AnAction action) {
    myChildren.add(action);
  }

  public void addAction(@NotNull AnAction action) {
    add(action);
  }

  public void addSeparator() {
    add(Separator.getInstance());
  }

  public void removeAll() {
    myChildren.clear();
  }

  @NotNull
  @Override
  public AnAction[] getChildren(@Nullable AnActionEvent e) {
    return myChildren.toArray(new AnAction[0]);
  }
}
