// Stand-in for the host IDE's element descriptor extension: gives the descriptor of a tag, or null to leave it to others.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptorProvider {
  @Nullable
  XmlElementDescriptor getDescriptor(@NotNull XmlTag tag);
}
