// Stand-in for the host IDE's XmlAttributeValue: an attribute's value as written, quotes included; it can hold another language.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public class XmlAttributeValue extends PsiElementBase implements PsiLanguageInjectionHost {
  private final TextRange myValueRange;

  public XmlAttributeValue(@NotNull XmlAttribute parent, @NotNull TextRange range, @NotNull TextRange valueRange) {
    super(parent, range);
    myValueRange = valueRange;
  }

  /** The range of the value without its quotes, in file offsets. */
  @NotNull
  public TextRange getValueTextRange() {
    return myValueRange;
  }
}
