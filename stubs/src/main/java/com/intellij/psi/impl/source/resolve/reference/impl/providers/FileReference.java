// Stand-in for the host IDE's FileReference: a reference from one part of a written path to a file or folder.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Resolves each path part by scanning the children of its context folders, always case-sensitively
 * from multiResolve, where the host IDE takes the case rule from the reference set.
 */
public class FileReference extends PsiPolyVariantReferenceBase<PsiElement> {
  private final FileReferenceSet myFileReferenceSet;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    // The range argument is ignored in this stub, while the host IDE keeps it as the reference's
    // range in the element.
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
    return myIndex == myFileReferenceSet.getAllReferences().length - 1;
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    return innerResolve(true, getElement().getContainingFile());
  }

  /** Where the part is looked for: the first in the folder of the element's file, the others in what the part before resolves to. */
  @NotNull
  protected Collection<PsiFileSystemItem> getContexts() {
    Set<PsiFileSystemItem> result = new LinkedHashSet<>();
    // The first part looks only in the folder of the element's file in this stub, where the host
    // IDE asks the reference set for its default contexts.
    if (myIndex == 0) {
      PsiFile file = getElement().getContainingFile();
      if (file != null && file.getContainingDirectory() != null) result.add(file.getContainingDirectory());
    }
    else {
      for (ResolveResult previous : myFileReferenceSet.getReference(myIndex - 1).multiResolve(false)) {
        if (previous.getElement() instanceof PsiDirectory) result.add((PsiDirectory)previous.getElement());
      }
    }
    return result;
  }

  /** The last part offers to create the missing file, named by getFileNameToCreate(); subclasses add their fixes. */
  public LocalQuickFix[] getQuickFixes() {
    if (!isLast()) return new LocalQuickFix[0];
    final String name = "Create file " + getFileNameToCreate();
    return new LocalQuickFix[]{new LocalQuickFix() {
      @NotNull
      @Override
      public String getName() {
        return name;
      }
    }};
  }

  @NotNull
  public String getFileNameToCreate() {
    return myText;
  }

  protected Object createLookupItem(PsiElement candidate) {
    return candidate;
  }

  protected PsiElement rename(@NotNull String newName) throws IncorrectOperationException {
    return handleElementRename(newName);
  }

  /** The part looked up in each context. */
  @NotNull
  protected ResolveResult[] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    Set<ResolveResult> result = new LinkedHashSet<>();
    for (PsiFileSystemItem context : getContexts()) innerResolveInContext(myText, context, result, caseSensitive);
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The file or folder of the name in a folder ("." the folder, ".." its parent). */
  protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context, Collection<ResolveResult> result,
                                       boolean caseSensitive) {
    VirtualFile dir = context.getVirtualFile();
    if (dir == null || !dir.isDirectory()) return;
    VirtualFile found = text.equals(".") ? dir : text.equals("..") ? dir.getParent() : null;
    for (VirtualFile child : found == null ? dir.getChildren() : VirtualFile.EMPTY_ARRAY) {
      if (caseSensitive ? child.getName().equals(text) : child.getName().equalsIgnoreCase(text)) found = child;
    }
    if (found == null) return;
    PsiFileSystemItem item = found.isDirectory() ? new PsiDirectoryImpl(context.getProject(), found)
                                                 : PsiManager.getInstance(context.getProject()).findFile(found);
    if (item != null) result.add(new PsiElementResolveResult(item));
  }
}
