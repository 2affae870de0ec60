// Stand-in for the host IDE's SafeDeleteHandler: asks for confirmation, then deletes the files of the elements.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilBase;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class SafeDeleteHandler {
  private static final Logger LOG = Logger.getInstance(SafeDeleteHandler.class);

  private SafeDeleteHandler() {
  }

  /**
   * Only the files behind the elements are deleted and checkDelegates is ignored, unlike the IDE's
   * handler, which first searches for usages of the elements and can delete code elements too.
   */
  public static void invoke(Project project, PsiElement[] elements, boolean checkDelegates, @Nullable Runnable successRunnable) {
    StringBuilder names = new StringBuilder();
    for (PsiElement element : elements) {
      VirtualFile file = PsiUtilBase.asVirtualFile(element);
      if (file != null) names.append(names.length() == 0 ? "" : ", ").append(file.getPresentableUrl());
    }
    if (names.length() == 0) return;
    if (Messages.showOkCancelDialog(project, "Delete " + names + "?", "Delete", Messages.getQuestionIcon()) != Messages.OK) return;
    ApplicationManager.getApplication().runWriteAction(() -> {
      for (PsiElement element : elements) {
        VirtualFile file = PsiUtilBase.asVirtualFile(element);
        if (file == null) continue;
        try {
          file.delete(SafeDeleteHandler.class);
        }
        catch (IOException e) {
          LOG.warn(e);
        }
      }
    });
    if (successRunnable != null) successRunnable.run();
  }
}
