/*
 * Adapts CSS element-descriptor lookups to Sass and SCSS stylesheets, which isMyContext recognises
 * by stylesheet language. Function lookups first try user-declared Sass functions by name and
 * return permissive stub descriptors, then fall back to the standard CSS functions. Property names
 * are passed through restoreFullPropertyName before the inherited lookup, and pseudo-selectors are
 * suppressed inside property rulesets. The value validator accepts Sass variables, interpolations,
 * `&` and functions unknown to plain CSS. It is a per-instance field that calls back into this
 * provider's superclass function lookup.
 */
package org.jetbrains.plugins.scss.inspections;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.descriptor.CssContextType;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.descriptor.CssFunctionDescriptorStub;
import com.intellij.psi.css.descriptor.CssPseudoSelectorDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.descriptor.value.CssNameValue;
import com.intellij.psi.css.impl.descriptor.value.CssValueValidatorImpl;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import com.intellij.psi.css.resolve.CssStyleReferenceStub;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SCSSInterpolationImpl;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;
import org.jetbrains.plugins.scss.references.SassScssFunctionReference;

public class SassScssElementDescriptorProvider extends CssElementDescriptorProviderImpl {
  /**
   * Built as an anonymous subclass bound to this provider, so its checks use this provider's
   * descriptors.
   */
  private final CssValueValidatorImpl SASS_VALUE_VALIDATOR = new CssValueValidatorImpl(this) {
    public boolean isValid(@Nullable PsiElement term, @NotNull CssValueDescriptor valueDescriptor) {
      // The parameter is declared non-null, yet it is still checked at run time and a null value
      // fails fast with an IllegalArgumentException.
      if (valueDescriptor == null) {
        throw new IllegalArgumentException(
          String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "valueDescriptor",
                        "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider$1", "isValid"));
      }
      // A value such as `$x` can arrive as a term list holding one term; unwrapping it lets the
      // checks below see the term itself.
      if (term instanceof CssTermList && ((CssTermList)term).getTerms().length == 1) {
        term = ArrayUtil.getFirstElement(((CssTermList)term).getTerms());
      }

      // A single `&`, the Sass parent-selector reference, is accepted wherever a name value is
      // expected.
      if (valueDescriptor instanceof CssNameValue && (term != null && (term.getTextLength() == 1 && ("&".equals(term.getText()))))) {
        return true;
      }

      // Toggle terms always go to the standard check, so the variable and interpolation leniency
      // below never applies to them.
      if (term instanceof CssTerm && ((CssTerm)term).getTermType() == CssTermTypes.TOGGLE) {
        return super.isValid(term, valueDescriptor);
      }

      // Sass variables and interpolations are accepted as any value
      if (term != null && (term instanceof SassScssVariableImpl || term.getFirstChild() instanceof SassScssVariableImpl || term instanceof SCSSInterpolationImpl)) {
        return true;
      }

      // The standard CSS check runs first, and the function fallback is used only when it fails.
      boolean result = super.isValid(term, valueDescriptor);
      if (!result && term != null) {
        // A term whose first child is a function, such as the term for `foo(1)`, is narrowed to
        // that function.
        PsiElement firstChild = term.getFirstChild();
        // functions unknown to plain CSS are accepted
        if (firstChild instanceof CssFunction) {
          term = firstChild;
        }
        if (term instanceof CssFunction) {
          // This calls the superclass lookup directly and skips this class's override. A failing
          // function value is therefore accepted only when plain CSS defines no function of that
          // name, so a known CSS function such as `rgb` with bad arguments stays invalid.
          return SassScssElementDescriptorProvider.super.findFunctionDescriptors(((CssFunction)term).getName(), term).isEmpty();
        }
      }
      return result;
    }
  };


  @NotNull
  @Override
  public Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull final String functionName,
                                                                             @Nullable PsiElement context) {
    if (functionName == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "functionName",
                      "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider", "findFunctionDescriptors"));
    }


    // Without a context, or while indexes are unavailable in dumb mode, Sass resolution is skipped
    // and only CSS descriptors are returned.
    if (context != null && !(DumbService.isDumb(context.getProject()))) {
      ResolveResult[] results = SassScssFunctionReference.resolveByName(functionName, context, false);

      if (results.length > 0) {
        // Each resolve result yields its own stub carrying the function name and an any-value
        // descriptor built with `(0, -1, null)`. Two matching declarations therefore give two
        // identical stubs, and no parameter list is taken from the declarations.
        List<? extends CssFunctionDescriptor> list = ContainerUtil.map(results, new Function<ResolveResult, CssFunctionDescriptor>() {
          public CssFunctionDescriptor fun(ResolveResult result) {
            return new CssFunctionDescriptorStub(functionName, CssElementDescriptorFactory2.getInstance().createAnyValueDescriptor(0, -1, null));
          }
        });
        if (list == null) {
          throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider",
                          "findFunctionDescriptors"));
        }
        return list;
      }
    }

    // This path is reached when there is no context, in dumb mode, or when no Sass function of
    // that name resolves.
    Collection<? extends CssFunctionDescriptor> collection = super.findFunctionDescriptors(functionName, context);
    if (collection == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider",
                      "findFunctionDescriptors"));
    }
    return collection;
  }

  @NotNull
  @Override
  public Collection<? extends CssPseudoSelectorDescriptor> getAllPseudoSelectorDescriptors(@Nullable PsiElement context) {
    // Inside a property ruleset, or anything nested in one, no pseudo-selectors are offered at
    // all.
    PsiElement parentOfType = PsiTreeUtil.getParentOfType(context, SassScssPropertyRuleset.class);
    if (parentOfType != null) {
      return Collections.emptyList();
    }
    Collection<? extends CssPseudoSelectorDescriptor> allPseudoSelectorDescriptors = super.getAllPseudoSelectorDescriptors(context);
    if (allPseudoSelectorDescriptors == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider",
                      "getAllPseudoSelectorDescriptors"));
    }
    return allPseudoSelectorDescriptors;
  }

  /**
   * Decides which elements this provider serves: only those whose stylesheet language is Sass or
   * SCSS.
   */
  public boolean isMyContext(@Nullable PsiElement context) {
    Language stylesheetLanguage = CssPsiUtil.getStylesheetLanguage(context);
    return SASSLanguage.INSTANCE.is(stylesheetLanguage) || SCSSLanguage.INSTANCE.is(stylesheetLanguage);
  }

  @Override
  public CssPropertyDescriptor getPropertyDescriptor(@NotNull String propertyName, @Nullable PsiElement context) {
    if (propertyName == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "propertyName",
                      "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider", "getPropertyDescriptor"));
    }
    // The name is rewritten against the context before the standard lookup, the same step
    // findPropertyDescriptors takes, so both lookups agree on the name.
    propertyName = SASSSCSSLangUtil.restoreFullPropertyName(propertyName, context);
    return super.getPropertyDescriptor(propertyName, context);
  }

  @NotNull
  @Override
  public Collection<? extends CssPropertyDescriptor> findPropertyDescriptors(@NotNull String propertyName, @Nullable PsiElement context) {
    if (propertyName == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "propertyName",
                      "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider", "findPropertyDescriptors"));
    }
    Collection<? extends CssPropertyDescriptor> descriptors =
      super.findPropertyDescriptors(SASSSCSSLangUtil.restoreFullPropertyName(propertyName, context), context);
    if (descriptors == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider",
                      "findPropertyDescriptors"));
    }
    return descriptors;
  }

  @NotNull
  public PsiElement[] getDeclarationsForSimpleSelector(@NotNull CssSimpleSelector selector) {
    if (selector == null) {
      throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "selector",
                      "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider", "getDeclarationsForSimpleSelector"));
    }
    // Selectors in these stylesheets never report matching declarations from this provider.
    return PsiElement.EMPTY_ARRAY;
  }

  public boolean providesClassicCss() {
    return false;
  }

  public CssContextType getCssContextType(@Nullable final PsiElement context) {
    CssContextType ruleType = super.getCssContextType(context);

    // A mixin body can be included into any rule, so an element with no context that sits inside a
    // mixin declaration is treated as ANY context. Any other result from the standard logic is
    // kept unchanged.
    if(ruleType == CssContextType.NONE) {
      SassScssMixinDeclaration mixin = PsiTreeUtil.getParentOfType(context, SassScssMixinDeclaration.class);

      if(mixin!= null) {
        return CssContextType.ANY;
      }
    }

    return ruleType;
  }

  @NotNull
  public PsiReference getStyleReference(PsiElement element,
                                        int start,
                                        int end,
                                        boolean caseSensitive) {
    // The reference covers the range from start to end inside the element, and the caseSensitive
    // flag is not used.
    return new CssStyleReferenceStub(element, TextRange.create(start, end));
  }

  @NotNull
  @Override
  public CssValueValidator getValueValidator() {
    // The same validator instance is returned on every call.
    CssValueValidatorImpl impl = SASS_VALUE_VALIDATOR;
    if (impl == null) {
      throw new IllegalStateException(
        String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/scss/inspections/SassScssElementDescriptorProvider",
                      "getValueValidator"));
    }
    return impl;
  }
}
