/*
 * Completes mixin names by walking every key of the mixin stub index and resolving each key to its
 * declarations within the caret's completion scope. Declarations visible from the caret become
 * lookup items. Each item is marked by whether its file is among those the current file imports.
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
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;

public class MixinNamesProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull final CompletionResultSet result) {
    final PsiFile originalFile = parameters.getOriginalFile();
    final PsiElement position = parameters.getPosition();
    Project project = parameters.getPosition().getProject();
    final String prefix = result.getPrefixMatcher().getPrefix();
    // Gathered once before the loop and read by every processor call below.
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    final GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);
    // Keys come from the whole project, so some may resolve to nothing inside the narrower scope
    // and then add no items.
    for (String alias : StubIndex.getInstance().getAllKeys(SassScssMixinIndex.KEY, project)) {
      SassScssMixinIndex.process(alias, project, scope, new Processor<SassScssMixinDeclaration>() {
        @Override
        public boolean process(SassScssMixinDeclaration declaration) {
          if (SASSSCSSLangUtil.isVisibleDeclaration(declaration, position)) {
            // True when the declaring file is among the current file's imports; the flag is handed
            // to the lookup builder together with the typed prefix.
            boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
            result.addElement(SASSSCSSLangUtil.createMixinLookupItem(declaration, validResult, prefix));
          }
          // Always true, so every declaration under the key is examined.
          return true;
        }
      });
    }
    
    // Typing a '-' or '_' after the prefix reruns completion rather than only filtering the
    // current list.
    result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
  }
}
