// Stand-in for the host IDE's FileReference: a reference from one part of a written path to a file or folder.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class FileReference extends PsiPolyVariantReferenceBase<PsiElement> {
  private final FileReferenceSet myFileReferenceSet;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet.getElement());
    myFileReferenceSet = fileReferenceSet;
    myIndex = index;
    myText = text;
  }

  @NotNull
  public FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  public int getIndex() {
    return myIndex;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  public boolean isLast() {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  protected Collection<PsiFileSystemItem> getContexts() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public LocalQuickFix[] getQuickFixes() {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  public String getFileNameToCreate() {
    throw new UnsupportedOperationException("SASS-2");
  }

  protected Object createLookupItem(PsiElement candidate) {
    throw new UnsupportedOperationException("SASS-2");
  }

  protected PsiElement rename(@NotNull String newName) throws IncorrectOperationException {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  protected ResolveResult[] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    throw new UnsupportedOperationException("SASS-2");
  }

  protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context, Collection<ResolveResult> result,
                                       boolean caseSensitive) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
