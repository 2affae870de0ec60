// Stand-in for the host IDE's CssValueValidatorImpl: the CSS value checks of a descriptor provider. A term list is valid
// when each term is; a term when it is a number, string, colour, URL or CSS keyword, or when what it holds (a call of a
// function plain CSS has, say) is valid.
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssValueValidatorImpl implements CssValueValidator {
  private static final TokenSet LITERALS = TokenSet.create(CssElementTypes.CSS_NUMBER, CssElementTypes.CSS_STRING, CssElementTypes.CSS_HASH,
                                                           CssElementTypes.CSS_URI_START, CssElementTypes.CSS_COMMA, CssElementTypes.CSS_SLASH);

  public CssValueValidatorImpl(@NotNull CssElementDescriptorProviderImpl provider) {
  }

  /**
   * Except for CssAnyValueImpl, this stub ignores the descriptor, unlike the host's validator,
   * which matches the value against it.
   */
  @Override
  public boolean isValid(@Nullable PsiElement term, @NotNull CssValueDescriptor valueDescriptor) {
    if (valueDescriptor instanceof CssAnyValueImpl) return true;
    if (term instanceof CssTermList) {
      for (CssTerm child : ((CssTermList)term).getTerms()) if (!isValid(child, valueDescriptor)) return false;
      return true;
    }
    if (term instanceof CssTerm && term.getFirstChild() != null && term.getFirstChild().getFirstChild() != null) {
      return isValid(term.getFirstChild(), valueDescriptor);
    }
    PsiElement value = term instanceof CssTerm ? term.getFirstChild() : term;
    if (value instanceof CssFunction) {
      return CssElementDescriptorProviderImpl.CSS_FUNCTIONS.contains(((CssFunction)value).getName());
    }
    if (value == null || value.getNode() == null) return false;
    if (value.getNode().getElementType() == CssElementTypes.CSS_IDENT) {
      return CssElementDescriptorFactory2.getInstance().getValueIdentifiers().contains(value.getText().toLowerCase());
    }
    return LITERALS.contains(value.getNode().getElementType());
  }
}
