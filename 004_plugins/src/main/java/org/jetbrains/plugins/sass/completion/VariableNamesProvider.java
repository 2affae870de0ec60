/*
 * Offers Sass and SCSS variable names taken from the variables stub index. For every key in the
 * index, each declaration within the completion scope is checked. The declaration being typed and
 * any declaration inside the same @include as the caret are skipped. Visible declarations become
 * lookup items, flagged by whether their file is among those imported from the current file. After
 * each key, completion is set to restart when the prefix changes, using a condition defined in
 * SassScssCompletionContributor.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

public class VariableNamesProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                ProcessingContext context,
                                @NotNull final CompletionResultSet result) {
    // This is the element in the real file. Index results come from real files, so comparisons use
    // this rather than the completion copy.
    final PsiElement originalElement = parameters.getOriginalPosition();
    final PsiFile originalFile = parameters.getOriginalFile();
    final PsiElement position = parameters.getPosition();
    final Project project = parameters.getPosition().getProject();
    final String prefix = result.getPrefixMatcher().getPrefix();
    final SassScssVariableDeclaration originalParentDeclaration =
      PsiTreeUtil.getParentOfType(originalElement, SassScssVariableDeclaration.class);
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    final PsiElement parent = position.getParent();
    final SassScssInclude original = PsiTreeUtil.getParentOfType(position, SassScssInclude.class);
    // The @include is found in the completion copy and then mapped back to its original, so it can
    // be compared by identity with declarations from the index.
    final SassScssInclude originalParentInclude = original != null ? CompletionUtil.getOriginalElement(original) : null;
    final GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);
    for (String key : StubIndex.getInstance().getAllKeys(ScssVariablesIndex.KEY, project)) {
      ScssVariablesIndex.process(key, project, scope, new Processor<SassScssVariableDeclaration>() {
        @Override
        public boolean process(SassScssVariableDeclaration declaration) {
          // This skips the variable currently being declared, whether seen through the original
          // tree or as the parent of the copy's position.
          if (originalParentDeclaration == declaration || parent == declaration) {
            return true;
          }

          // This skips declarations nested in the same @include as the caret.
          if (originalParentInclude != null && PsiTreeUtil.getParentOfType(declaration, SassScssInclude.class) == originalParentInclude) {
            return true;
          }

          if (declaration != null && SASSSCSSLangUtil.isVisibleDeclaration(declaration, position)) {
            // validResult is false when the declaration's file is not in the imported set. It is
            // passed to createVariableLookupItem along with the typed prefix.
            boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
            result.addElement(SASSSCSSLangUtil.createVariableLookupItem(declaration, validResult, prefix));
          }

          // Returning true keeps the index walk going, so every matching declaration is visited.
          return true;
        }
      });

      result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
    }
  }
}
