// Stand-in for the host IDE's NodeDescriptor: what a tree builder knows about one element's node.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor myParentDescriptor;
  protected Color myColor;

  public NodeDescriptor(@Nullable Project project, @Nullable NodeDescriptor parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  @Nullable
  public NodeDescriptor getParentDescriptor() {
    return myParentDescriptor;
  }

  /** Recomputes the presentation; true if it changed. */
  public abstract boolean update();

  public abstract E getElement();

  @Nullable
  public Color getColor() {
    return myColor;
  }
}
