// Stand-in for the host IDE's CompletionResultSet: takes the items of one completion that match its prefix, and runs
// the completion contributors in turn.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final Consumer<LookupElement> myConsumer;
  /** The set of the run this one was made from with another prefix; itself for a run's own set. */
  private final CompletionResultSet myRun;
  private boolean myStopped;
  private List<CompletionContributor> myRemainingContributors = List.of();

  /** A result set that passes the items matching the prefix to the consumer. */
  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull Consumer<LookupElement> consumer) {
    myPrefixMatcher = prefixMatcher;
    myConsumer = consumer;
    myRun = this;
  }

  private CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull CompletionResultSet run) {
    myPrefixMatcher = prefixMatcher;
    myConsumer = run.myConsumer;
    myRun = run;
  }

  public void addElement(@NotNull LookupElement element) {
    if (myPrefixMatcher.prefixMatches(element)) myConsumer.consume(element);
  }

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  @NotNull
  public PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  /** The same result set matching another prefix. */
  @NotNull
  public CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
    return new CompletionResultSet(new PrefixMatcher(prefix), myRun);
  }

  public boolean isStopped() {
    return myRun.myStopped;
  }

  /** No later contributor adds items. */
  public void stopHere() {
    myRun.myStopped = true;
  }

  /** The stand-in completes once per request, so there is no later run to restart. */
  public void restartCompletionOnPrefixChange(@NotNull ElementPattern<String> prefixCondition) {
  }

  /** Runs the contributors in turn until one stops the result. */
  public void runContributors(@NotNull List<CompletionContributor> contributors, @NotNull CompletionParameters parameters) {
    myRun.myRemainingContributors = contributors;
    while (!isStopped() && !myRun.myRemainingContributors.isEmpty()) {
      List<CompletionContributor> remaining = myRun.myRemainingContributors;
      myRun.myRemainingContributors = remaining.subList(1, remaining.size());
      remaining.get(0).fillCompletionVariants(parameters, this);
    }
  }

  /** Runs the contributors after the current one now, handing their items to the consumer instead of this set. */
  public void runRemainingContributors(@NotNull CompletionParameters parameters, @NotNull Consumer<CompletionResult> consumer) {
    List<CompletionContributor> remaining = myRun.myRemainingContributors;
    myRun.myRemainingContributors = List.of();
    new CompletionResultSet(myPrefixMatcher, element -> consumer.consume(new CompletionResult(element))).runContributors(remaining, parameters);
  }

  public void passResult(@NotNull CompletionResult result) {
    addElement(result.getLookupElement());
  }
}
