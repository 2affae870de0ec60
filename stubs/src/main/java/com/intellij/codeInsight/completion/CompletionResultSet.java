// Stand-in for the host IDE's CompletionResultSet: collects the items of one completion.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myItems;
  private boolean myStopped;

  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher) {
    myPrefixMatcher = prefixMatcher;
    myItems = new ArrayList<>();
  }

  public void addElement(@NotNull LookupElement element) {
    myItems.add(element);
  }

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  @NotNull
  public PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  public boolean isStopped() {
    return myStopped;
  }

  /** No later contributor adds items. */
  public void stopHere() {
    myStopped = true;
  }

  /** The stand-in completes once per request, so there is no later run to restart. */
  public void restartCompletionOnPrefixChange(@NotNull ElementPattern<String> prefixCondition) {
  }

  public void runRemainingContributors(@NotNull CompletionParameters parameters, @NotNull Consumer<CompletionResult> consumer) {
    throw new UnsupportedOperationException("SASS-2");
  }

  public void passResult(@NotNull CompletionResult result) {
    addElement(result.getLookupElement());
  }
}
