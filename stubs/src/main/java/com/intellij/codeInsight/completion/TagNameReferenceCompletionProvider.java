// Stand-in for the host IDE's tag-name completion: offers the HTML tag names, taken from the JDK's HTML tag table.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import javax.swing.text.html.HTML;

public final class TagNameReferenceCompletionProvider {
  private TagNameReferenceCompletionProvider() {
  }

  public static void collectCompletionVariants(@NotNull TagNameReference reference, @NotNull Consumer<LookupElement> consumer) {
    for (HTML.Tag tag : HTML.getAllTags()) consumer.consume(LookupElementBuilder.create(tag.toString()));
  }
}
