// Stand-in for the host IDE's CssCompletionUtil: completion items for CSS descriptors.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.util.NotNullFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CssCompletionUtil {
  @NotNull
  public static List<LookupElement> lookupItemsForDescriptors(@NotNull Collection<? extends CssElementDescriptor> descriptors,
                                                              @Nullable InsertHandler<LookupElement> insertHandler,
                                                              @NotNull NotNullFunction<CssElementDescriptor, String> lookupString,
                                                              int priority) {
    List<LookupElement> result = new ArrayList<>();
    for (CssElementDescriptor descriptor : descriptors) {
      result.add(PrioritizedLookupElement.withPriority(
        LookupElementBuilder.create(descriptor, lookupString.fun(descriptor)).withInsertHandler(insertHandler), priority));
    }
    return result;
  }
}
