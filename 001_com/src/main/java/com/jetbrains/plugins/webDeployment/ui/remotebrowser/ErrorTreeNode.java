/*
 * A leaf node of the remote browser tree that carries a message and paints it in the error text
 * style. It never has children and supplies the message as its only equality object, so two error
 * nodes with the same text count as equal.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;

import org.jetbrains.annotations.NotNull;

/**
 * A leaf that shows why a folder's children could not be listed.
 */
public class ErrorTreeNode extends SimpleNode {
  @NotNull private final String myMessage;

  public ErrorTreeNode(SimpleNode parent, @NotNull String message) {
    super(parent);
    myMessage = message;
  }

  @NotNull
  public String getMessage() {
    return myMessage;
  }

  public SimpleNode[] getChildren() {
    return NO_CHILDREN;
  }

  @Override
  protected void update(final PresentationData presentation) {
    presentation.addText(myMessage, SimpleTextAttributes.ERROR_ATTRIBUTES);
  }

  @NotNull
  public Object[] getEqualityObjects() {
    return new Object[]{myMessage};
  }
}
