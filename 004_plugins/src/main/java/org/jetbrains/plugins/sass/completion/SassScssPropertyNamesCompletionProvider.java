/*
 * Completes CSS property names in Sass and SCSS, including names nested under a parent property.
 * restoreFullPropertyName, applied to the enclosing ruleset or block, yields mainPart, a prefix.
 * When mainPart is non-empty, descriptors are kept only if their names start with it, and that
 * prefix is cut from each lookup string. Inside a function body, no descriptors are added. Inside
 * a function body, or when mainPart is non-empty, the remaining contributors run, and only their
 * items that are not CSS descriptors are passed through.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.impl.util.completion.CssCompletionUtil;
import com.intellij.psi.css.impl.util.completion.provider.PropertyNamesCompletionProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;

class SassScssPropertyNamesCompletionProvider extends PropertyNamesCompletionProvider {
  @Override
  protected void addPropertiesToCompletion(@NotNull final CompletionResultSet result,
                                           @NotNull final CompletionParameters parameters,
                                           @NotNull Collection<? extends CssPropertyDescriptor> propertyDescriptors) {
    // The check is non-strict, so the position itself counts if it is a function body.
    boolean insideFunctionBlock = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SassScssFunctionBodyImpl.class) != null;
    // An empty mainPart means no nested-property context was found, so descriptors are neither
    // filtered nor shortened.
    final String mainPart = SASSSCSSLangUtil.restoreFullPropertyName("", getElementContext(parameters));

    if (!insideFunctionBlock) {
      if (!mainPart.isEmpty()) {
        propertyDescriptors = ContainerUtil.filter(propertyDescriptors, new Condition<CssPropertyDescriptor>() {
          @Override
          public boolean value(CssPropertyDescriptor propertyDescriptor) {
            return propertyDescriptor.getPropertyName().startsWith(mainPart);
          }
        });
      }
      result.addAllElements(CssCompletionUtil.lookupItemsForDescriptors(propertyDescriptors, getInsertHandler(),
                                                                        new CreateLookupElementFunction(mainPart.length()), 10));
    }

    // lost identifiers completion
    if (insideFunctionBlock || !mainPart.isEmpty()) {
      // Running the other contributors here lets plain identifiers through, for example ones that
      // are not property names in a function body. Their descriptor-based items are dropped, since
      // this method already chose which descriptors to offer.
      result.runRemainingContributors(parameters, new Consumer<CompletionResult>() {
        @Override
        public void consume(CompletionResult element) {
          final Object object = element.getLookupElement().getObject();
          if (!(object instanceof CssElementDescriptor)) {
            result.passResult(element);
          }
        }
      });
    }
  }

  @Nullable
  private static PsiElement getElementContext(CompletionParameters parameters) {
    // The nearest ruleset or block ancestor gives the context for rebuilding the name. If there is
    // none, the caret element itself is used.
    CssElement ruleset = PsiTreeUtil.getParentOfType(parameters.getPosition(), CssRuleset.class, CssBlock.class);
    return ruleset != null ? ruleset : parameters.getPosition();
  }

  private static class CreateLookupElementFunction implements NotNullFunction<CssElementDescriptor, String> {
    private final int myPrefixLength;

    CreateLookupElementFunction(int prefixLength) {
      myPrefixLength = prefixLength;
    }

    @NotNull
    @Override
    public String fun(CssElementDescriptor cssElementDescriptor) {
      String p = cssElementDescriptor.getId();
      // Example: with prefix length 5 and id "font-size" (length 9), the result is "size". An id
      // no longer than the prefix is returned unchanged.
      return myPrefixLength > 0 && p.length() > myPrefixLength ? p.substring(myPrefixLength) : p;
    }
  }
}
