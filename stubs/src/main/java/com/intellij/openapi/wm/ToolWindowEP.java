// Stand-in for the host IDE's ToolWindowEP: one <toolWindow> entry of plugin.xml; creates its factory once.
package com.intellij.openapi.wm;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

public class ToolWindowEP {
  public static final ExtensionPointName<ToolWindowEP> EP_NAME = ExtensionPointName.create("com.intellij.toolWindow");

  public String id;
  public String anchor;
  public String factoryClass;
  public String conditionClass;

  private ToolWindowFactory myFactory;

  public synchronized ToolWindowFactory getToolWindowFactory() {
    if (myFactory == null) myFactory = (ToolWindowFactory)newInstance(factoryClass);
    return myFactory;
  }

  /** True when the entry names no condition class or its condition holds for the project. */
  @SuppressWarnings("unchecked")
  boolean isApplicable(Project project) {
    return conditionClass == null || ((Condition<Project>)newInstance(conditionClass)).value(project);
  }

  private Object newInstance(String className) {
    try {
      return Class.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + className + " for tool window " + id, e);
    }
  }
}
