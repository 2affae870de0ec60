// Stand-in for the host IDE's SimpleNode: a tree element that is its own descriptor and knows its children.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public abstract class SimpleNode extends NodeDescriptor<Object> {
  protected static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

  private PresentationData myPresentation = new PresentationData();

  protected SimpleNode(@Nullable Project project) {
    super(project, null);
  }

  protected SimpleNode(SimpleNode parent) {
    super(parent == null ? null : parent.myProject, parent);
  }

  public abstract SimpleNode[] getChildren();

  protected void update(PresentationData presentation) {
  }

  /** Runs after update(PresentationData), for adjustments common to a kind of node. */
  protected void postprocess(@NotNull PresentationData data) {
  }

  @Override
  public final boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    postprocess(presentation);
    myPresentation = presentation;
    // Always reports a change in this stub, unlike the host IDE's node descriptor, which returns
    // whether the new presentation differs from the one before.
    return true;
  }

  public PresentationData getPresentation() {
    return myPresentation;
  }

  @Override
  public Object getElement() {
    return this;
  }

  @Nullable
  public SimpleNode getParent() {
    return (SimpleNode)getParentDescriptor();
  }

  public SimpleTextAttributes getPlainAttributes() {
    return new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, getColor());
  }

  /** Nodes of one class with equal equality objects are the same node; none means identity. */
  @NotNull
  public Object[] getEqualityObjects() {
    return new Object[0];
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != getClass()) return false;
    Object[] objects = getEqualityObjects();
    return objects.length > 0 && Arrays.equals(objects, ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    Object[] objects = getEqualityObjects();
    return objects.length > 0 ? Arrays.hashCode(objects) : System.identityHashCode(this);
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (PresentationData.Fragment fragment : myPresentation.getColoredText()) text.append(fragment.text);
    return text.toString();
  }
}
