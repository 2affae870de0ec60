/*
 * Completes placeholder selector names by walking every key of the placeholder stub index and
 * resolving each key to selectors within the caret's completion scope. Each selector is offered as
 * a lookup item, flagged by whether its file is imported by the current file. The selector the
 * caret already sits in is left out, so it is not suggested to itself.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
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
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;

public class PlaceholderSelectorProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull final CompletionResultSet result) {
    // Taken from the original file rather than the completion copy, so it can be compared by
    // identity with indexed elements; it is null when the caret is in no placeholder, and then
    // nothing is excluded.
    final SassScssPlaceholderSelector originalElement = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), SassScssPlaceholderSelector.class);
    final PsiElement position = parameters.getPosition();
    final PsiFile originalFile = parameters.getOriginalFile();
    Project project = position.getProject();
    final GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    for (String selectorName : StubIndex.getInstance().getAllKeys(ScssPlaceholderSelectorIndex.KEY, project)) {
      if (selectorName.isEmpty()) continue;

      ScssPlaceholderSelectorIndex.process(selectorName, project, scope, new Processor<SassScssPlaceholderSelector>() {
        @Override
        public boolean process(SassScssPlaceholderSelector selector) {
          if (selector != originalElement) {
            // Set when the selector's file is among the imports gathered above; passed on to the
            // lookup builder.
            boolean validResult = importedFiles.contains(selector.getContainingFile().getVirtualFile());
            result.addElement(SASSSCSSLangUtil.createPlaceholderSelectorLookup(selector, validResult));
          }
          // Returning true keeps the walk going over every selector stored under the key.
          return true;
        }
      });
    }
  }
}
