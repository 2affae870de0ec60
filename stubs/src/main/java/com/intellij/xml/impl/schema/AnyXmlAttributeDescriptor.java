// Stand-in for the host IDE's AnyXmlAttributeDescriptor: an optional attribute of a given name taking any value.
package com.intellij.xml.impl.schema;

import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnyXmlAttributeDescriptor implements XmlAttributeDescriptor {
  private final String myName;

  public AnyXmlAttributeDescriptor(@NotNull String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  @Override
  public PsiElement getDeclaration() {
    return null;
  }

  @Override
  public boolean isRequired() {
    return false;
  }

  @Nullable
  @Override
  public String getDefaultValue() {
    return null;
  }

  @Override
  public boolean isEnumerated() {
    return false;
  }

  @Nullable
  @Override
  public String[] getEnumeratedValues() {
    return null;
  }
}
