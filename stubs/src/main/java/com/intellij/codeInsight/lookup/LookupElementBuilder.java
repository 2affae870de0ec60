// Stand-in for the host IDE's LookupElementBuilder: a completion item built from a string and its decorations.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private boolean myBold;
  private Icon myIcon;
  private String myTailText;
  private String myTypeText;
  private InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object) {
    myLookupString = lookupString;
    myObject = object;
  }

  @NotNull
  public static LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  @NotNull
  public static LookupElementBuilder create(@NotNull Object object, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, object);
  }

  @NotNull
  public static LookupElementBuilder createWithSmartPointer(@NotNull String lookupString, @NotNull PsiElement element) {
    return new LookupElementBuilder(lookupString, element);
  }

  @NotNull
  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @NotNull
  @Override
  public Object getObject() {
    return myObject;
  }

  @NotNull
  public LookupElementBuilder bold() {
    return withBoldness(true);
  }

  @NotNull
  public LookupElementBuilder withBoldness(boolean bold) {
    myBold = bold;
    return this;
  }

  @NotNull
  public LookupElementBuilder withIcon(@Nullable Icon icon) {
    myIcon = icon;
    return this;
  }

  @NotNull
  public LookupElementBuilder withTailText(@Nullable String tailText, boolean grayed) {
    myTailText = tailText;
    return this;
  }

  @NotNull
  public LookupElementBuilder withTypeText(@Nullable String typeText, boolean grayed) {
    myTypeText = typeText;
    return this;
  }

  @NotNull
  public LookupElementBuilder withInsertHandler(@Nullable InsertHandler<LookupElement> insertHandler) {
    myInsertHandler = insertHandler;
    return this;
  }
}
