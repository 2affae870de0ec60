// Stand-in for the host IDE's TagNameReference: the reference of a tag's name, which tag-name completion works on.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiReference;

public class TagNameReference implements PsiReference {
}
