// Stand-in for the host IDE's AnActionListener: told before and after any action is performed.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

public interface AnActionListener {
  void beforeActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event);

  void afterActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event);

  void beforeEditorTyping(char c, DataContext dataContext);
}
