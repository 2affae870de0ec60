/*
 * Collects function completions from two indexes. First it walks every name in the SCSS function
 * stub index and takes the declarations found in a scope widened with the Sass standard library.
 * It keeps those visible from the caret and marks each one valid only if its file is among the
 * files the current file imports. Then it adds every Ruby-defined function from the extension
 * index for the caret's module, and completion restarts when the prefix changes.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionIndex;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;

/**
 * Completes function names in values: the @functions of the file, of the files it imports and of Sass's built-in functions,
 * from the function index, and the functions defined in Ruby in the module.
 */
public class FunctionNamesProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull final CompletionResultSet result) {
    final PsiElement position = parameters.getPosition();
    // Read once, so every item is built against the same prefix.
    final String prefix = result.getPrefixMatcher().getPrefix();
    // Computed once before the loops, because it is checked for every declaration found.
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(parameters.getOriginalFile(), position, false);
    GlobalSearchScope scope = SASSSCSSLangUtil.searchScopeWithSassStdlib(position);
    // The keys cover the whole project; the scope passed to process limits which declarations are
    // found.
    for (String name : StubIndex.getInstance().getAllKeys(ScssFunctionsIndex.KEY, position.getProject())) {
      ScssFunctionsIndex.process(name, position.getProject(), scope, new Processor<SassScssFunctionDeclaration>() {
        @Override
        public boolean process(SassScssFunctionDeclaration declaration) {
          if (SASSSCSSLangUtil.isVisibleDeclaration(declaration, position)) {
            boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
            result.addElement(SASSSCSSLangUtil.createFunctionLookupItem(declaration, validResult, prefix));
          }
          // Returning true keeps the index walking through every declaration of the name.
          return true;
        }
      });
    }
    // May be null; SassExtension then returns no functions.
    Module module = ModuleUtilCore.findModuleForPsiElement(position);
    for (String name : FileBasedIndex.getInstance().getAllKeys(SassExtensionFunctionIndex.NAME, position.getProject())) {
      for (SassExtensionFunctionInfo info : SassExtension.findExtensionFunctionInfos(name, position, module)) {
        result.addElement(SASSSCSSLangUtil.createCustomFunctionLookupItem(info, prefix));
      }
    }
    result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
  }
}
