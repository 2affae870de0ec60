// Stand-in for the host IDE's XmlTag: an HTML tag with its name as written, its attributes and sub-tags.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlTag extends PsiElementBase {
  private final String myName;

  public XmlTag(@NotNull PsiElement parent, @NotNull TextRange range, @NotNull String name) {
    super(parent, range);
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /** The attribute of exactly this name, or null. */
  @Nullable
  public XmlAttribute getAttribute(@NotNull String name) {
    for (XmlAttribute attribute : PsiTreeUtil.getChildrenOfTypeAsList(this, XmlAttribute.class)) {
      if (attribute.getName().equals(name)) return attribute;
    }
    return null;
  }

  @Nullable
  public String getAttributeValue(@NotNull String name) {
    XmlAttribute attribute = getAttribute(name);
    return attribute == null ? null : attribute.getValue();
  }

  @NotNull
  @Override
  public PsiReference getReference() {
    return new TagNameReference(this);
  }
}
