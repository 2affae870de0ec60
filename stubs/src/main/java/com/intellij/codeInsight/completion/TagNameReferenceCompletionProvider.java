// Stand-in for the host IDE's tag-name completion: offers the HTML element names that the served jsoup parser knows.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jsoup.parser.Tag;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;

public final class TagNameReferenceCompletionProvider {
  private TagNameReferenceCompletionProvider() {
  }

  public static void collectCompletionVariants(@NotNull TagNameReference reference, @NotNull Consumer<LookupElement> consumer) {
    for (String name : knownTagNames()) consumer.consume(LookupElementBuilder.create(name));
  }

  // jsoup keeps its table of known HTML elements private; it is read as it stands
  private static TreeSet<String> knownTagNames() {
    try {
      Field tags = Tag.class.getDeclaredField("Tags");
      tags.setAccessible(true);
      return new TreeSet<String>(((Map<String, ?>)tags.get(null)).keySet());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
