// Stand-in for the host IDE's XmlAttribute: a name="value" pair of an HTML tag.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public class XmlAttribute extends PsiElementBase {
  private final String myName;
  private final String myValue;

  public XmlAttribute(@NotNull XmlTag parent, @NotNull TextRange range, @NotNull String name, @NotNull String value) {
    super(parent, range);
    myName = name;
    myValue = value;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getLocalName() {
    return myName;
  }

  /** The value with quotes removed and entities decoded; empty for an attribute without one. */
  @NotNull
  public String getValue() {
    return myValue;
  }

  @NotNull
  @Override
  public XmlTag getParent() {
    return (XmlTag)super.getParent();
  }
}
