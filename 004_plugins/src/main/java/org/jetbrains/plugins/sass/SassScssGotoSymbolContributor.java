/*
 * Supplies Sass and SCSS symbols to the go-to-symbol search from four stub indexes: placeholder
 * selectors, variables, mixins and functions. The platform collects candidate names through
 * processNames and then resolves a chosen name through processElementsWithName, so the two must
 * agree on naming. Placeholder and variable keys are offered both bare and with their '%' or '$'
 * sigil, and the lookup strips that sigil to pick the single index to search. The array-returning
 * methods give empty results, which leaves all the work to the processor-based pair.
 */
package org.jetbrains.plugins.sass;

import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

public class SassScssGotoSymbolContributor implements ChooseByNameContributorEx {
  @Override
  public void processNames(@NotNull final Processor<String> processor,
                           @NotNull final GlobalSearchScope scope,
                           @Nullable final IdFilter filter) {
    StubIndex.getInstance().processAllKeys(ScssPlaceholderSelectorIndex.KEY, new Processor<String>() {
      @Override
      public boolean process(String s) {
        // Key "btn" is reported as "btn" and then "%btn"; a false result from the first call skips
        // the second and ends the key walk.
        return processor.process(s) && processor.process("%" + s);
      }
    }, scope, filter);
    
    StubIndex.getInstance().processAllKeys(ScssVariablesIndex.KEY, new Processor<String>() {
      @Override
      public boolean process(String s) {
        // The same pairing for variables: key "size" yields "size" and "$size".
        return processor.process(s) && processor.process("$" + s);
      }
    }, scope, filter);
    
    // Mixin and function keys are passed on unchanged, with no prefixed form.
    StubIndex.getInstance().processAllKeys(SassScssMixinIndex.KEY, processor, scope, filter);
    StubIndex.getInstance().processAllKeys(ScssFunctionsIndex.KEY, processor, scope, filter);
  }

  @Override
  public void processElementsWithName(@NotNull String name, @NotNull final Processor<NavigationItem> processor, @NotNull FindSymbolParameters parameters) {
    Processor<SassScssVariableDeclaration> variablesProcessor = new Processor<SassScssVariableDeclaration>() {
      @Override
      public boolean process(SassScssVariableDeclaration declaration) {
        // Only global variables reach the caller; a local one is skipped but still returns true,
        // so the search goes on.
        return !declaration.isGlobal() || processor.process(declaration);
      }
    };
    
    if (StringUtil.startsWithChar(name, '%')) {
      // For "%btn" only the placeholder index is searched, under key "btn"; the raw cast lets the
      // navigation-item processor receive selector elements.
      ScssPlaceholderSelectorIndex.process(name.substring(1), parameters.getProject(), parameters.getSearchScope(), (Processor)processor);
    } else if (StringUtil.startsWithChar(name, '$')) {
      ScssVariablesIndex.process(name.substring(1), parameters.getProject(), parameters.getSearchScope(), variablesProcessor);
    } else {
      // A bare name may belong to any of the four kinds, so every index is searched in turn.
      ScssPlaceholderSelectorIndex.process(name, parameters.getProject(), parameters.getSearchScope(), (Processor)processor);
      ScssVariablesIndex.process(name, parameters.getProject(), parameters.getSearchScope(), variablesProcessor);
      SassScssMixinIndex.process(name,  parameters.getProject(), parameters.getSearchScope(), (Processor)processor);
      ScssFunctionsIndex.process(name,  parameters.getProject(), parameters.getSearchScope(), (Processor)processor);
    }
  }

  @NotNull
  @Override
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @NotNull
  @Override
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;
  }
}
