/*
 * Resolves a Sass/SCSS variable usage to the declarations of the same name found through
 * ScssVariablesIndex, keeping only those visible from the usage. multiResolve ranks declarations
 * in files that the containing file imports above those matched by name alone.
 * getParentVariableDeclaration lets a variable that names its own declaration resolve straight to
 * it. The reference range covers only the trailing name part of the element's text, and renaming
 * is handed to the element itself.
 */
package org.jetbrains.plugins.scss.references;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

public class SassScssVariableReference extends PsiPolyVariantReferenceBase<SassScssVariableImpl> {

  public SassScssVariableReference(SassScssVariableImpl variable) {
    super(variable);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    final String variableName = myElement.getName();

    final SassScssVariableDeclaration originalParentDeclaration = getParentVariableDeclaration();
    // Both checks are needed because the element may sit deeper inside a declaration, for example
    // as a usage in its value; it then resolves normally, and only its own declaration is skipped
    // below.
    if (originalParentDeclaration != null && myElement.getParent() instanceof SassScssVariableDeclaration) {
      // the variable is the name of its own declaration
      return new ResolveResult[]{new PsiElementResolveResult(originalParentDeclaration, true)};
    }

    // Declarations in imported files are marked valid, while those matched only by name are kept
    // as invalid fallbacks.
    final Collection<ResolveResult> result = Lists.newLinkedList();
    final Collection<ResolveResult> resultResolvedByNameOnly = Lists.newLinkedList();

    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(myElement.getContainingFile(), myElement, false);
    final SassScssInclude parentInclude = PsiTreeUtil.getParentOfType(myElement, SassScssInclude.class);

    final GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(myElement);

    ScssVariablesIndex.process(variableName, myElement.getProject(), scope, new Processor<SassScssVariableDeclaration>() {
      @Override
      public boolean process(SassScssVariableDeclaration declaration) {
        // This is compared by identity against the original declaration, so it still holds while
        // completing in a copied file.
        if (originalParentDeclaration == declaration) {
          // skip the declaration this variable belongs to
          return true;
        }

        if (parentInclude != null && PsiTreeUtil.getParentOfType(declaration, SassScssInclude.class) == parentInclude) {
          // skip declarations inside the same include
          return true;
        }

        if (declaration != null && SASSSCSSLangUtil.isVisibleDeclaration(declaration, myElement)) {
          final boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
          final PsiElementResolveResult resolveResult = new PsiElementResolveResult(declaration, validResult);
          if (validResult) {
            result.add(resolveResult);
          } else {
            resultResolvedByNameOnly.add(resolveResult);
          }
        }

        // Returning true keeps the index scan going, so every matching declaration is examined.
        return true;
      }
    });

    // With no import-backed match, the name-only results are returned; the array is empty when
    // nothing matched at all.
    if (result.isEmpty()) {
      return resultResolvedByNameOnly.toArray(new ResolveResult[resultResolvedByNameOnly.size()]);
    }

    // filterOverridedResults may narrow the valid candidates to one only for complete code with
    // several of them; if it yields null, all candidates are returned.
    if (!incompleteCode && result.size() > 1) {
      final ResolveResult singleResult = SASSSCSSLangUtil.filterOverridedResults(result, myElement);

      if (singleResult != null) {
        return new ResolveResult[] { singleResult };
      }
    }

    return result.toArray(new ResolveResult[result.size()]);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // No completion variants come from this reference.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    final String name = myElement.getName();
    // For text "$color" with name "color", the range is 1 to 6, covering the name but not the
    // leading sign; an empty name gives the empty range.
    return name.length() > 0 ? new TextRange(myElement.getTextLength() - name.length(), myElement.getTextLength()) : TextRange.EMPTY_RANGE;
  }

  @Nullable
  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return myElement.setName(newElementName);
  }

  @Nullable
  private SassScssVariableDeclaration getParentVariableDeclaration() {
    final SassScssVariableDeclaration parentDeclaration = PsiTreeUtil.getParentOfType(myElement, SassScssVariableDeclaration.class);

    // use the original element rather than a completion copy
    final SassScssVariableDeclaration originalParentDeclaration;
    if (parentDeclaration != null) {
      originalParentDeclaration = CompletionUtil.getOriginalElement(parentDeclaration);
    } else {
      originalParentDeclaration = null;
    }
    return originalParentDeclaration;
  }
}
