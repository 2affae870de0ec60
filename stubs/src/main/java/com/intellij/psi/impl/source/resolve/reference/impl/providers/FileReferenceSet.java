// Stand-in for the host IDE's FileReferenceSet: the references to the parts of a path written in an element.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class FileReferenceSet {
  private final String myPath;
  private final PsiElement myElement;
  private final int myStartInElement;
  private FileReference[] myReferences;

  /** The path written at startInElement in the element; a reference for each part between slashes. */
  public FileReferenceSet(@NotNull String path, @NotNull PsiElement element, int startInElement) {
    myPath = path;
    myElement = element;
    myStartInElement = startInElement;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  public FileReference getReference(int index) {
    return getAllReferences()[index];
  }

  @NotNull
  public FileReference[] getAllReferences() {
    if (myReferences == null) {
      // A leading slash gives an empty first part here; the IDE's set resolves such a path from a
      // root.
      String[] parts = myPath.split("/", -1);
      myReferences = new FileReference[parts.length];
      for (int i = 0, start = myStartInElement; i < parts.length; start += parts[i].length() + 1, i++) {
        myReferences[i] = createFileReference(new TextRange(start, start + parts[i].length()), i, parts[i]);
      }
    }
    return myReferences;
  }

  @NotNull
  protected FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }
}
