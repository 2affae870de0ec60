// Stand-in for the host IDE's project view as a paste and drop target: PSI elements cut, copied or dragged onto a project
// folder or file go to the first registered move handler (a cut, a drop) or copy handler (a copy) that takes them there.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.PasteProvider;
import com.intellij.ide.PsiCopyPasteManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.copy.CopyHandlerDelegate;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectViewTransferHandler extends TransferHandler implements PasteProvider {
  /** The clipboard's elements pasted onto the data context's PSI element. */
  @Override
  public boolean isPasteEnabled(@NotNull DataContext dataContext) {
    return paste(dataContext, false);
  }

  @Override
  public void performPaste(@NotNull DataContext dataContext) {
    paste(dataContext, true);
  }

  @Override
  public boolean canImport(TransferSupport support) {
    return draggedElements(support.getTransferable()) != null;
  }

  /** A drop on a node of the project view tree (without a drop location, on its selected node) moves the dragged elements. */
  @Override
  public boolean importData(TransferSupport support) {
    TreePath path = support.isDrop() ? ((JTree.DropLocation)support.getDropLocation()).getPath()
                                     : ((JTree)support.getComponent()).getSelectionPath();
    PsiElement[] elements = draggedElements(support.getTransferable());
    return path != null && elements != null &&
           transfer(elements, AbstractProjectViewPane.extractUserObject((DefaultMutableTreeNode)path.getLastPathComponent()), true, true);
  }

  private static boolean paste(DataContext dataContext, boolean perform) {
    boolean[] copied = new boolean[1];
    PsiElement[] elements = PsiCopyPasteManager.getInstance().getElements(copied);
    return elements != null && transfer(elements, CommonDataKeys.PSI_ELEMENT.getData(dataContext), !copied[0], perform);
  }

  private static boolean transfer(PsiElement[] elements, @Nullable Object target, boolean moving, boolean perform) {
    if (!(target instanceof PsiElement)) return false;
    PsiElement element = (PsiElement)target;
    for (Object handler : Host.getExtensions(moving ? "com.intellij.refactoring.moveHandler" : "com.intellij.refactoring.copyHandler")) {
      if (moving ? !((MoveHandlerDelegate)handler).canMove(elements, element) : !((CopyHandlerDelegate)handler).canCopy(elements, element)) continue;
      if (perform && moving) ((MoveHandlerDelegate)handler).doMove(elements, element);
      if (perform && !moving) ((CopyHandlerDelegate)handler).doCopy(elements, element);
      return true;
    }
    return false;
  }

  /** The PSI elements behind the dragged tree nodes; null when the drag holds no tree nodes. */
  @Nullable
  private static PsiElement[] draggedElements(Transferable transferable) {
    for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
      if (flavor.getRepresentationClass() != TreeNode[].class) continue;
      try {
        List<PsiElement> elements = new ArrayList<PsiElement>();
        for (TreeNode node : (TreeNode[])transferable.getTransferData(flavor)) {
          Object element = node instanceof DefaultMutableTreeNode ? AbstractProjectViewPane.extractUserObject((DefaultMutableTreeNode)node) : null;
          if (element instanceof PsiElement) elements.add((PsiElement)element);
        }
        return elements.toArray(PsiElement.EMPTY_ARRAY);
      }
      catch (UnsupportedFlavorException | IOException e) {
        return null;
      }
    }
    return null;
  }
}
