// Stand-in for the host IDE's CSS descriptor provider: finds the CSS data's descriptors for names met in a style sheet.
// The property names are those of the served npm package known-css-properties (resource standin/known-css-properties.json);
// each property accepts CSS values (CssNameValue).
package com.intellij.psi.css.impl.util.scheme;

import com.google.gson.JsonParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.descriptor.CssContextType;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.descriptor.CssFunctionDescriptorStub;
import com.intellij.psi.css.descriptor.CssPseudoSelectorDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.descriptor.value.CssNameValue;
import com.intellij.psi.css.impl.descriptor.value.CssValueValidatorImpl;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CssElementDescriptorProviderImpl {
  private static final List<String> ourPropertyNames = new ArrayList<>();
  /** The functions of plain CSS values. */
  public static final Set<String> CSS_FUNCTIONS = Set.of("attr", "calc", "clamp", "counter", "counters", "cubic-bezier", "env", "format", "hsl",
                                                  "hsla", "linear-gradient", "local", "max", "min", "radial-gradient", "rect", "rgb",
                                                  "rgba", "rotate", "scale", "steps", "translate", "url", "var");
  static final List<String> PSEUDO_SELECTORS = List.of("active", "after", "before", "checked", "disabled", "empty", "enabled",
                                                       "first-child", "first-letter", "first-line", "first-of-type", "focus", "hover",
                                                       "last-child", "last-of-type", "link", "not", "nth-child", "nth-of-type",
                                                       "only-child", "placeholder", "root", "selection", "target", "visited");

  static {
    try (InputStreamReader reader = new InputStreamReader(CssElementDescriptorProviderImpl.class.getResourceAsStream(
      "/standin/known-css-properties.json"), StandardCharsets.UTF_8)) {
      JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("properties").forEach(name -> ourPropertyNames.add(name.getAsString()));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The css.elementDescriptorProvider registered for the context's style sheet, else the plain CSS one. */
  @NotNull
  public static CssElementDescriptorProviderImpl getProvider(@Nullable PsiElement context) {
    PsiElement file = context == null ? null : context.getContainingFile();
    for (CssElementDescriptorProviderImpl provider : Host.<CssElementDescriptorProviderImpl>getExtensions("com.intellij.css.elementDescriptorProvider")) {
      if (provider.isMyContext(file)) return provider;
    }
    return new CssElementDescriptorProviderImpl();
  }

  /** The plain CSS provider serves plain CSS, which the stand-in does not parse, so it claims no context. */
  public boolean isMyContext(@Nullable PsiElement context) {
    return false;
  }

  @NotNull
  public Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull String functionName, @Nullable PsiElement context) {
    // Ignores the context and knows only the names in CSS_FUNCTIONS, each taking any name as its
    // value, while the IDE's CSS scheme describes many more functions with their argument syntax.
    return CSS_FUNCTIONS.contains(functionName) ? List.of(new CssFunctionDescriptorStub(functionName, new CssNameValue())) : List.of();
  }

  @NotNull
  public Collection<? extends CssPseudoSelectorDescriptor> getAllPseudoSelectorDescriptors(@Nullable PsiElement context) {
    List<CssPseudoSelectorDescriptor> result = new ArrayList<>();
    // A fixed list of 25 names, whatever the context, where the IDE's CSS scheme knows many more
    // pseudo-classes and pseudo-elements.
    for (String name : PSEUDO_SELECTORS) result.add(() -> name);
    return result;
  }

  @NotNull
  public Collection<? extends CssPropertyDescriptor> getAllPropertyDescriptors(@Nullable PsiElement context) {
    List<CssPropertyDescriptor> result = new ArrayList<>();
    for (String name : ourPropertyNames) result.add(getPropertyDescriptor(name, null));
    return result;
  }

  /** The property of the name, if the CSS data knows it. */
  public CssPropertyDescriptor getPropertyDescriptor(@NotNull String propertyName, @Nullable PsiElement context) {
    if (!ourPropertyNames.contains(propertyName)) return null;
    return new CssPropertyDescriptor() {
      @NotNull
      @Override
      public String getPropertyName() {
        return propertyName;
      }

      @NotNull
      @Override
      public CssValueDescriptor getValueDescriptor() {
        // Every property accepts any name here, while the IDE checks a value against the
        // property's own syntax.
        return new CssNameValue();
      }

      @NotNull
      @Override
      public String getId() {
        return propertyName;
      }
    };
  }

  @NotNull
  public Collection<? extends CssPropertyDescriptor> findPropertyDescriptors(@NotNull String propertyName, @Nullable PsiElement context) {
    CssPropertyDescriptor descriptor = getPropertyDescriptor(propertyName, context);
    return descriptor == null ? List.of() : List.of(descriptor);
  }

  /** ANY inside a rule set, where declarations stand; NONE elsewhere. */
  public CssContextType getCssContextType(@Nullable PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, CssRuleset.class) != null ? CssContextType.ANY : CssContextType.NONE;
  }

  @NotNull
  public CssValueValidator getValueValidator() {
    return new CssValueValidatorImpl(this);
  }
}
