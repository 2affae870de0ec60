package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.copy.CopyHandlerDelegate;
import com.intellij.refactoring.move.MoveHandlerDelegate;

import org.jetbrains.annotations.NotNull;

/**
 * Remote items of the Remote Host browser pasted or dropped onto a project folder or file: they are downloaded into the
 * folder, and a cut or a drop removes them from the server. A target outside their project, or anything but a remote
 * selection, is refused.
 */
public class RemoteToLocalPasteHandler implements MoveHandlerDelegate, CopyHandlerDelegate {
  public boolean canMove(@NotNull PsiElement[] elements, @NotNull PsiElement target) {
    // The elements are passed along so that only a remote selection whose project owns the target
    // is accepted.
    return RemoteMoveProvider.isValidLocalTarget(target, elements);
  }

  public void doMove(@NotNull PsiElement[] elements, @NotNull PsiElement target) {
    // Only the first element is handed on. true marks a move, so the items are removed from the
    // server after the download.
    RemoteMoveProvider.performRemoteToLocalPaste(elements[0], target, true);
  }

  public boolean canCopy(@NotNull PsiElement[] elements, @NotNull PsiElement target) {
    // A copy accepts exactly the targets a move does.
    return canMove(elements, target);
  }

  public void doCopy(@NotNull PsiElement[] elements, @NotNull PsiElement target) {
    // false downloads the items and leaves them on the server.
    RemoteMoveProvider.performRemoteToLocalPaste(elements[0], target, false);
  }
}
