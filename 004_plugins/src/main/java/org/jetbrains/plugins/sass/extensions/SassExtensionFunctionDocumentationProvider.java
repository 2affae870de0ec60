/*
 * Supplies quick documentation for function calls in Sass/SCSS stylesheets that resolve to Ruby
 * extension functions rather than functions defined in stylesheets. getCustomDocumentationElement
 * picks the enclosing CssFunction as the documentation target. For completion items,
 * getDocumentationElementForLookupItem builds a function term from the item's name and attaches a
 * pointer to the editor element. generateDoc then looks up extension function info by name within
 * the element's module. In every other case each method defers to the superclass.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import com.intellij.lang.documentation.DocumentationProviderEx;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;
import org.jetbrains.plugins.scss.references.SassScssFunctionReference;

public class SassExtensionFunctionDocumentationProvider extends DocumentationProviderEx {

  @Override
  public String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    if (element instanceof CssFunction && element.getContainingFile() instanceof SassScssStylesheetFile) {
      for (PsiReference reference : element.getReferences()) {
        final PsiElement resolved = reference.resolve();
        if (reference instanceof SassScssFunctionReference) {
          // The extension lookup runs only when a function reference resolves to the call itself,
          // to nothing, or to an element outside Sass/SCSS, meaning no stylesheet function was
          // found.
          if (resolved == element || resolved == null || !isSassScssLanguage(resolved.getLanguage())) {
            // The module is taken from originalElement when it is given, and from element
            // otherwise.
            final PsiElement realElement = originalElement != null ? originalElement : element;
            final Module module = ModuleUtilCore.findModuleForPsiElement(realElement);
            if (module != null) {
              final Collection<SassExtensionFunctionInfo> functionInfos =
                SassExtension.findExtensionFunctionInfos(((CssFunction)element).getName(), originalElement, module);

              // Only the first matching info is used. If there is none, the loop continues and may
              // end at the superclass result.
              SassExtensionFunctionInfo function = ContainerUtil.getFirstItem(functionInfos);
              if (function != null) return function.getDocumentation();
            }
          }
        }
      }
    }

    return super.generateDoc(element, originalElement);
  }

  @Override
  public PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    if (SassRubyIntegrationHelper.getInstance().isSassExtensionLookupObject(object) &&
        element != null && element.getContainingFile() instanceof SassScssStylesheetFile) {

      // The name comes from the function info, the lookup string, or toString, in that order of
      // type checks.
      final String name;
      if (object instanceof SassExtensionFunctionInfo) {
        name = ((SassExtensionFunctionInfo)object).getName();
      } else if (object instanceof LookupElement) {
        name = ((LookupElement)object).getLookupString();
      } else {
        name = object.toString();
      }

      // For the name "darken" this parses the text "darken()" in the stylesheet's file type, so
      // the term's first child should be a CssFunction that generateDoc can handle.
      final CssTerm term =
        CssElementFactory.getInstance(element.getProject()).createTerm(name + "()", element.getContainingFile().getFileType());

      final PsiElement firstChild = term.getFirstChild();
      if (firstChild instanceof CssFunction) {
        // A smart pointer to the editor element is stored so that the documentation request keeps
        // a link to the real file context.
        firstChild.putUserData(DocumentationManager.ORIGINAL_ELEMENT_KEY,
                               SmartPointerManager.getInstance(psiManager.getProject()).createSmartPsiElementPointer(element));
        return firstChild;
      }
    }

    return super.getDocumentationElementForLookupItem(psiManager, object, element);
  }

  @Nullable
  @Override
  public PsiElement getCustomDocumentationElement(@NotNull Editor editor, @NotNull PsiFile file, @Nullable PsiElement contextElement) {
    // Passing false lets contextElement itself count when it is already a CssFunction.
    CssFunction function = PsiTreeUtil.getParentOfType(contextElement, CssFunction.class, false);
    return function != null ? function : super.getCustomDocumentationElement(editor, file, contextElement);
  }

  private static boolean isSassScssLanguage(Language language) {
    return language == SCSSLanguage.INSTANCE || language == SASSLanguage.INSTANCE;
  }
}
