// Stand-in for the host IDE's CssCompletionUtil: completion items for CSS descriptors.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.util.NotNullFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public class CssCompletionUtil {
  @NotNull
  public static List<LookupElement> lookupItemsForDescriptors(@NotNull Collection<? extends CssElementDescriptor> descriptors,
                                                              @Nullable InsertHandler<LookupElement> insertHandler,
                                                              @NotNull NotNullFunction<CssElementDescriptor, String> lookupString,
                                                              int priority) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
