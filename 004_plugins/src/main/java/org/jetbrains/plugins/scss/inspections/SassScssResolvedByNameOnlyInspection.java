/*
 * Inspection that flags Sass/SCSS variables, mixin includes, placeholder selectors in `@extend`
 * and function calls whose references find targets but not properly resolved ones. The first three
 * are handed to CssInspectionsUtil.checkForProperlyResolving with a message naming the element.
 * Functions are checked by hand: a problem is raised when a Sass function reference has results
 * but none of them is valid, unless some other reference on the call resolves.
 */
package org.jetbrains.plugins.scss.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.inspections.CssInspectionsUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.scss.psi.SASSSCSSElementVisitor;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelectorImpl;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;
import org.jetbrains.plugins.scss.references.SassScssFunctionReference;

public class SassScssResolvedByNameOnlyInspection extends SassScssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return SASSBundle.message("inspections.resolved.without.imports.name");
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    if (holder == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "holder",
                      "org/jetbrains/plugins/scss/inspections/SassScssResolvedByNameOnlyInspection", "buildVisitor"));
    }
    if (session == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "session",
                      "org/jetbrains/plugins/scss/inspections/SassScssResolvedByNameOnlyInspection", "buildVisitor"));
    }
    return new SASSSCSSElementVisitor() {

      public void visitSassScssVariable(SassScssVariableImpl sassScssVariable) {
        CssInspectionsUtil.checkForProperlyResolving(sassScssVariable, holder, SASSBundle.message("inspections.resolved.without.imports.message", sassScssVariable.getName()));
      }

      public void visitInclude(SassScssInclude scssInclude) {
        PsiElement namedElement = scssInclude.getNameIdentifier();
        // The problem is placed on the include's name identifier when there is one, otherwise on
        // the whole include.
        CssInspectionsUtil.checkForProperlyResolving(scssInclude, namedElement != null ? namedElement : scssInclude, holder, SASSBundle.message("inspections.resolved.without.imports.message", scssInclude.getName()));
      }

      public void visitPlaceholderSelector(SassScssPlaceholderSelectorImpl selector) {
        // Placeholder selectors are checked only inside an extend statement, not where they are
        // defined.
        if (selector.isInsideExtendStatement()) {
          CssInspectionsUtil.checkForProperlyResolving(selector, holder, SASSBundle.message("inspections.resolved.without.imports.message", selector.getName()));
        }
      }

      @Override
      public void visitElement(PsiElement element) {
        // Elements outside Sass/SCSS files return here without calling super.visitElement.
        if (!(element.getContainingFile() instanceof SassScssStylesheetFile)) {
          return;
        }
        if (element instanceof CssFunction) {
          PsiElement nameIdentifier = ((CssFunction)element).getNameIdentifier();
          boolean hasProblem = false;
          // For example, if the first Sass function reference has results but none valid,
          // hasProblem becomes true. A later Sass function reference with any valid result resets
          // it to false, while one with no results leaves it unchanged.
          for (PsiReference reference: element.getReferences()) {
            if (reference instanceof SassScssFunctionReference) {
              ResolveResult[] results = ((SassScssFunctionReference)reference).multiResolve(false);
              hasProblem = hasProblem || (results.length > 0);
              for (ResolveResult result:results) {
                if (result.isValidResult()) {
                  hasProblem = false;
                }
              }
            } else if (reference instanceof PsiPolyVariantReference) {
              PsiPolyVariantReference polyVarReference = (PsiPolyVariantReference)reference;
              if (polyVarReference.multiResolve(false).length > 0) {
                // Any other reference that resolves, whether poly-variant with results or a single
                // target, ends the visit with no report and without calling super.visitElement.
                return;
              }
            } else if (reference.resolve() != null) {
              return;
            }
          }
          if (hasProblem) {
            holder.registerProblem(nameIdentifier != null ? nameIdentifier : element, SASSBundle.message("inspections.resolved.without.imports.message", ((CssFunction)element).getName()));
          }
        }
        // Reached for functions that were not cut short and for every non-function element in a
        // Sass/SCSS file.
        super.visitElement(element);
      }

    };
  }
}
