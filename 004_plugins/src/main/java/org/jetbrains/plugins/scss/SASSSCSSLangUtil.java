/*
 * Static helpers for Sass and SCSS name checks, scope visibility, resolution and code completion.
 * Names are matched with '-' and '_' treated as the same character, through normalizeName and
 * nameEquals, and are validated against CSS identifier patterns. Visibility rests on
 * ELEMENT_SCOPES: getOriginalScope finds an element's enclosing scope, mapped out of completion
 * copies, and isVisibleDeclaration requires a declaration to come earlier and to have a scope that
 * encloses the reference's. resolveByName passes stub index hits through that check, splits them
 * by whether the declaring file is imported, and may narrow them to the overriding declaration.
 * The lookup builders turn declarations into completion items that are ranked by import status and
 * keep the user's typed prefix.
 */
package org.jetbrains.plugins.scss;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.Processor;
import com.intellij.util.indexing.AdditionalIndexedRootsScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Icon;

import icons.SassIcons;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper;
import org.jetbrains.plugins.scss.index.SassScssIndexedRootProvider;
import org.jetbrains.plugins.scss.psi.SCSSEachStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSForStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSIfStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSWhileStatementImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclarationImpl;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;

public class SASSSCSSLangUtil {
  /**
   * Priority for completion items declared in imported files; items from other files get 0, so
   * imported ones rank higher.
   */
  public static final int IMPORTED_ELEMENT_PRIORITY = 30;
  /**
   * Keyword items rank above the 30 given to imported declarations, so keywords are offered first.
   */
  private static final int KEYWORD_ELEMENT_PRIORITY = 70;

  /**
   * One character that may start a name: one in the class A-z or '_', a backslash and a printable
   * ASCII character, any character above code 127, or a backslash and one to six hex digits.
   */
  private static final String NMSTART = "(([A-z_])|(\\\\[ -~])|[^\0-\u007f]|(\\\\[0-9a-fA-F]{1,6}))";
  /**
   * One character that may follow the start: any NMSTART character, or a digit, '_' or '-'.
   */
  private static final String NMCHAR = "((([A-z_])|(\\\\[ -~])|[^\0-\u007f]|(\\\\[0-9a-fA-F]{1,6}))|([0-9_-]))";
  /**
   * A whole identifier: an optional leading '_' or '-', one start character, then any number of
   * name characters; "-my-mixin2" matches, while "2col" fails because a digit cannot start a name.
   */
  private static final String IDENT = "[_-]?" + NMSTART + NMCHAR + "*";

  private static final Pattern IDENT_PATTERN = Pattern.compile(IDENT);
  /**
   * IDENT with an optional leading '$', so both "$width" and "width" pass; matches() below
   * requires the whole string to fit.
   */
  private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$?" + IDENT);

  /**
   * Element kinds that open a scope for visibility checks; getParentOfType with this array stops
   * at the nearest enclosing instance of any of them, so their order does not matter.
   */
  public static final Class[] ELEMENT_SCOPES = {
    PsiFile.class,
    CssRuleset.class,
    CssAtRule.class,
    SassScssMixinDeclaration.class,
    SCSSForStatementImpl.class,
    SCSSEachStatementImpl.class,
    SCSSWhileStatementImpl.class,
    SCSSIfStatementImpl.class,
    SassScssInclude.class,
    SassScssFunctionDeclarationImpl.class,
  };

  /**
   * True when the element is an instance of any ELEMENT_SCOPES class, subclasses included.
   */
  public static boolean isValidScope(PsiElement element) {
    for (Class scope : ELEMENT_SCOPES) {
      if (scope.isInstance(element)) return true;
    }
    return false;
  }

  /**
   * Replaces every '-' with '_', so "font-size" becomes "font_size"; null and strings without '-'
   * are returned as given, and the length never changes.
   */
  @Contract("!null -> !null")
  @Nullable
  public static String normalizeName(@Nullable String name) {
    if (name != null && StringUtil.containsChar(name, '-')) {
      return StringUtil.replaceChar(StringUtil.notNullize(name), '-','_');
    }
    return name;
  }

  /**
   * Whole-string match against VARIABLE_PATTERN; the mixin, function and selector checks below use
   * IDENT_PATTERN and so reject a '$'.
   */
  public static boolean isValidVariableName(@NotNull String name) {
    return VARIABLE_PATTERN.matcher(name).matches();
  }

  public static boolean isValidMixinName(@NotNull String name) {
    return IDENT_PATTERN.matcher(name).matches();
  }
  
  public static boolean isValidFunctionName(@NotNull String name) {
    return IDENT_PATTERN.matcher(name).matches();
  }

  public static boolean isValidSelectorName(@NotNull String name) {
    return IDENT_PATTERN.matcher(name).matches();
  }

  /**
   * Builds the full name of a nested property by walking outward through enclosing property
   * rulesets and prefixing each non-empty namespace with a '-'. For "width" inside a "top" ruleset
   * inside a "border" ruleset, the inner pass gives "top-width" and the outer gives
   * "border-top-width"; with no such ruleset the name comes back unchanged.
   */
  public static String restoreFullPropertyName(@NotNull String propertyName, @Nullable PsiElement context) {
    StringBuilder result = new StringBuilder(propertyName);
    // Non-strict, so a context that is itself a declaration counts; the search then continues from
    // the declaration's parent.
    final CssDeclaration declaration = PsiTreeUtil.getParentOfType(context, CssDeclaration.class, false);
    context = declaration != null ? declaration.getParent() : context;
    SassScssPropertyRuleset propertyRuleset = PsiTreeUtil.getParentOfType(context, SassScssPropertyRuleset.class);
    while (propertyRuleset != null) {
      final String namespace = propertyRuleset.getNamespace();
      // A ruleset with an empty namespace adds nothing, not even the '-'.
      if (!namespace.isEmpty()) {
        result.insert(0, '-');
        result.insert(0, namespace);
      }
      // Strict search from the current ruleset, so each pass moves one ruleset further out and the
      // loop ends after the outermost one.
      propertyRuleset = PsiTreeUtil.getParentOfType(propertyRuleset, SassScssPropertyRuleset.class);
    }

    return result.toString();
  }

  public static boolean isVisibleDeclaration(@NotNull PsiElement declaration, @NotNull PsiElement reference) {
    // A reference inside a selector is measured from its whole ruleset, so the offset test starts
    // at the ruleset and, since getOriginalScope searches strictly, its scope is the one around
    // the ruleset rather than the ruleset's own body.
    if (PsiTreeUtil.getParentOfType(reference, CssSelectorList.class, false) != null) {
      final CssRuleset rulesetParent = PsiTreeUtil.getParentOfType(reference, CssRuleset.class);
      if (rulesetParent != null) reference = rulesetParent;
    }

    // For example, a variable declared at offset 120 is hidden from a reference at offset 40 in
    // the same file, but not from one in another file.
    if (declaration.getTextOffset() > reference.getTextOffset()) {
      // declaration placed after reference
      // check for during-code-completion file backup
      if (declaration.getContainingFile().getOriginalFile() == reference.getContainingFile().getOriginalFile()) return false;
    }

    // Both scopes are taken from original elements, so during completion a reference in the file
    // copy is compared against scopes in the real file.
    final PsiElement declarationScope = getOriginalScope(declaration);
    PsiElement originalScope = getOriginalScope(reference);

    // File-level declarations and !global variables are visible everywhere; otherwise the
    // declaration's scope must enclose the reference's scope, counting the same scope as enclosing.
    return (declarationScope instanceof PsiFile) ||
           (declaration instanceof SassScssVariableDeclaration && ((SassScssVariableDeclaration)declaration).isGlobal()) ||
           (originalScope != null && PsiTreeUtil.isAncestor(declarationScope, originalScope, false));
  }

  @Nullable
  public static PsiElement getOriginalScope(PsiElement reference) {
    // Strict search, so an element that is itself a scope gets its enclosing scope, not itself.
    PsiElement myElementScope = PsiTreeUtil.getParentOfType(reference, ELEMENT_SCOPES);
    // An include placed directly in a ruleset is widened to that ruleset, so the ruleset becomes
    // its scope.
    if (myElementScope instanceof SassScssInclude && myElementScope.getParent() instanceof CssRuleset) {
      myElementScope = myElementScope.getParent();
    }
    // Maps the scope found in a completion copy to the matching element of the original file.
    PsiElement originalScope = myElementScope != null ? CompletionUtil.getOriginalElement(myElementScope) : null;
    // When that mapping gives null, the search repeats upward from that scope, so the first
    // enclosing scope that maps is returned; the result is null only when none is found.
    return (originalScope == null && (myElementScope != null)) ? getOriginalScope(myElementScope) : originalScope;
  }

  /**
   * Chooses, among the results, the one declared last in the reference's own file, which overrides
   * earlier declarations of the same name. With declarations at offsets 10 and 50, the one at 50
   * wins, and on equal offsets the first one seen is kept; null comes back when no result lies in
   * that file.
   */
  @Nullable
  public static ResolveResult filterOverridedResults(Collection<ResolveResult> result, PsiElement reference) {
    ResolveResult singleResult = null;
    final PsiFile originalFile = reference.getContainingFile();

    for (ResolveResult resolveResult : result) {
      final PsiElement resolvedElement = resolveResult.getElement();
      // Results without an element or from another file are skipped; files are compared as
      // objects, with no mapping from completion copies.
      if (resolvedElement == null || originalFile != resolvedElement.getContainingFile()) continue;
      if (singleResult == null) {
        singleResult = resolveResult;
      }
      else {
        final PsiElement singleResultElement = singleResult.getElement();
        if (singleResultElement != null && resolvedElement.getTextOffset() > singleResultElement.getTextOffset()) {
          singleResult = resolveResult;
        }
      }
    }

    return singleResult;
  }

  public static LookupElement createKeywordLookupItem(String keyword) {
    return createKeywordLookupItem(keyword, null);
  }

  /**
   * Bold keyword item ranked at KEYWORD_ELEMENT_PRIORITY; a null insertHandler gives plain
   * insertion.
   */
  public static LookupElement createKeywordLookupItem(String keyword, @Nullable InsertHandler<LookupElement> insertHandler) {
    return PrioritizedLookupElement.withPriority(
      LookupElementBuilder.create(keyword)
        .bold().withInsertHandler(insertHandler),
      KEYWORD_ELEMENT_PRIORITY
    );
  }

  /**
   * Mixin item: validResult makes it bold and ranks it at IMPORTED_ELEMENT_PRIORITY; otherwise it
   * gets priority 0 and " implicitly imported" after its parameters. Parentheses are inserted only
   * when the mixin has parameters; otherwise the bare name is inserted.
   */
  @NotNull
  public static LookupElement createMixinLookupItem(final SassScssMixinDeclaration declaration, final boolean validResult, @NotNull String currentPrefix) {
    ItemPresentation itemPresentation = declaration.getPresentation();
    String tailText = validResult ? declaration.getParametersString() : (declaration.getParametersString() + " implicitly imported");
    // The shown name keeps the user's typed prefix, as worked through in
    // normalizedDeclarationName.
    String declarationName = normalizedDeclarationName(declaration.getName(), currentPrefix);
    return PrioritizedLookupElement.withPriority(
        LookupElementBuilder.createWithSmartPointer(declarationName, declaration)
        .withIcon(itemPresentation.getIcon(false))
        .withBoldness(validResult)
        .withTailText(tailText, true)
        .withInsertHandler(declaration.hasParameters()
                                  ? ParenthesesInsertHandler.WITH_PARAMETERS
                                  : null)
        .withTypeText(itemPresentation.getLocationString(), true),
      validResult ? IMPORTED_ELEMENT_PRIORITY : 0);
  }

  /**
   * Variable item, built like the mixin item but with no insert handler and no parameters in the
   * tail text.
   */
  @NotNull
  public static LookupElement createVariableLookupItem(@NotNull SassScssVariableDeclaration declaration, final boolean validResult, @NotNull String currentPrefix) {
    ItemPresentation itemPresentation = declaration.getPresentation();
    String tailText = validResult ? "" : " implicitly imported";
    String declarationName = normalizedDeclarationName(declaration.getName(), currentPrefix);
    return PrioritizedLookupElement.withPriority(
        LookupElementBuilder.createWithSmartPointer(declarationName, declaration)
        .withIcon(itemPresentation.getIcon(false))
        .withBoldness(validResult)
        .withTailText(tailText, true)
        .withTypeText(itemPresentation.getLocationString(), true),
      validResult ? IMPORTED_ELEMENT_PRIORITY : 0);
  }

  /**
   * Function item: unlike a mixin, it always gets parentheses, using WITH_PARAMETERS when the
   * parameter string is neither empty nor "()" and NO_PARAMETERS otherwise. A null currentPrefix
   * counts as no prefix.
   */
  public static LookupElement createFunctionLookupItem(@NotNull SassScssFunctionDeclaration declaration, boolean validResult,
                                                       @Nullable String currentPrefix) {
    ItemPresentation itemPresentation = declaration.getPresentation();
    String argumentsString = declaration.getParametersString();
    String tailText = validResult ? argumentsString : (argumentsString + " implicitly imported");
    String declarationName = normalizedDeclarationName(declaration.getName(), currentPrefix);
    return PrioritizedLookupElement.withPriority(
        LookupElementBuilder.createWithSmartPointer(declarationName, declaration)
        .withIcon(itemPresentation.getIcon(false))
        .withBoldness(validResult)
        .withTailText(tailText, true)
        .withInsertHandler(!argumentsString.isEmpty() && !"()".equals(argumentsString)
                                  ? ParenthesesInsertHandler.WITH_PARAMETERS
                                  : ParenthesesInsertHandler.NO_PARAMETERS)
        .withTypeText(itemPresentation.getLocationString(), true),
      validResult ? IMPORTED_ELEMENT_PRIORITY : 0);
  }

  /**
   * Placeholder selector item; its name is used as is, with no prefix handling.
   */
  public static LookupElement createPlaceholderSelectorLookup(final SassScssPlaceholderSelector selector, final boolean validResult) {
    ItemPresentation itemPresentation = selector.getPresentation();
    String tailText = validResult ? "" : " implicitly imported";
    return PrioritizedLookupElement.withPriority(
      LookupElementBuilder.createWithSmartPointer(selector.getName(), selector)
        .withIcon(itemPresentation.getIcon(false))
        .withBoldness(validResult)
        .withTailText(tailText, true)
        .withTypeText(itemPresentation.getLocationString(), true),
      validResult ? IMPORTED_ELEMENT_PRIORITY : 0);
  }

  /**
   * Item for a function described by SassExtensionFunctionInfo rather than a PSI declaration, so
   * it is keyed on that info object and always ranked as imported. Its tail wraps the argument
   * string in parentheses, and its type text is the file name, or the whole path when that name is
   * empty.
   */
  public static LookupElement createCustomFunctionLookupItem(@NotNull SassExtensionFunctionInfo functionInfo,
                                                             @Nullable String currentPrefix) {
    final String filePath = functionInfo.getFilePath();
    final String fileName = PathUtil.getFileName(filePath);
    final String argumentString = functionInfo.getArgumentsString();
    final String declarationName = normalizedDeclarationName(functionInfo.getName(), currentPrefix);
    return PrioritizedLookupElement.withPriority(
        LookupElementBuilder.create(functionInfo, declarationName)
        .withIcon(AllIcons.Nodes.Function)
        .withTailText("(" + argumentString + ")", true)
        .withInsertHandler(argumentString.isEmpty() ? ParenthesesInsertHandler.NO_PARAMETERS : ParenthesesInsertHandler.WITH_PARAMETERS)
        .withTypeText(!fileName.isEmpty() ? fileName : filePath, true),
      IMPORTED_ELEMENT_PRIORITY);
  }

  /**
   * Narrows global scopes to Sass and SCSS files; any other kind of scope comes back unchanged.
   */
  public static SearchScope restrictedBySassFilesScope(@NotNull SearchScope scope) {
    return scope instanceof GlobalSearchScope
           ? GlobalSearchScope.getScopeRestrictedByFileTypes((GlobalSearchScope) scope, new FileType[]{SASSFileType.SASS, SCSSFileType.SCSS})
           : scope;
  }

  /**
   * Ruby modules get the plain completion scope; any other element, including one outside a
   * module, gets that scope widened with the roots that SassScssIndexedRootProvider supplies.
   */
  public static GlobalSearchScope searchScopeWithSassStdlib(@NotNull PsiElement context) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(context);
    if (module != null && SassRubyIntegrationHelper.getInstance().isRubyModule(module)) {
      return CssUtil.getCompletionAndResolvingScopeForElement(context);
    }
    else{
      return new AdditionalIndexedRootsScope(CssUtil.getCompletionAndResolvingScopeForElement(context), SassScssIndexedRootProvider.class);
    }
  }

  /**
   * The declarations of the name in an index that are visible from the element: those in files the element's file imports
   * as valid results, else the others as results by name only; of several valid ones in complete code, the overriding one.
   */
  @NotNull
  public static <T extends PsiElement> ResolveResult[] resolveByName(@NotNull StubIndexKey<String, T> key, @NotNull Class<T> type,
                                                                     @NotNull String name, @NotNull PsiElement element, boolean incompleteCode) {
    // Files the element's file imports; a declaration in one of them counts as a valid result.
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(element.getContainingFile(), element, false);
    final List<ResolveResult> result = new ArrayList<ResolveResult>();
    final List<ResolveResult> resultResolvedByNameOnly = new ArrayList<ResolveResult>();
    // Searches the element's completion and resolving scope; the processor always returns true, so
    // every indexed declaration with the name is visited.
    StubIndex.getInstance().processElements(key, name, element.getProject(), CssUtil.getCompletionAndResolvingScopeForElement(element), type,
                                            new Processor<T>() {
      @Override
      public boolean process(T declaration) {
        // placeholders are declared by the rule sets they name, which hold no references, so they are seen everywhere
        if (declaration instanceof SassScssPlaceholderSelector || isVisibleDeclaration(declaration, element)) {
          // A visible declaration outside the imported files is still kept, but it is marked
          // invalid and held in the separate by-name list.
          boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
          (validResult ? result : resultResolvedByNameOnly).add(new PsiElementResolveResult(declaration, validResult));
        }
        return true;
      }
    });
    // By-name results are used only when no imported declaration was found; if both lists are
    // empty, the result is an empty array.
    if (result.isEmpty()) return resultResolvedByNameOnly.toArray(ResolveResult.EMPTY_ARRAY);
    // Overrides are filtered only for complete code with several valid results; if none of them
    // lies in the element's own file, the filter gives null and all valid results are returned.
    ResolveResult singleResult = !incompleteCode && result.size() > 1 ? filterOverridedResults(result, element) : null;
    return singleResult != null ? new ResolveResult[]{singleResult} : result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The name token of a mixin, function or include: the first name after its keyword. */
  @Nullable
  public static PsiElement findNameIdentifier(@NotNull PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      IElementType type = child.getNode().getElementType();
      // Only direct children are checked, and the first identifier or function token wins.
      if (type == CssElementTypes.CSS_IDENT || type == CssElementTypes.CSS_FUNCTION_TOKEN) return child;
    }
    return null;
  }

  /** How a declaration shows in lists: its text, the name of its file and the Sass icon. */
  @NotNull
  public static ItemPresentation createPresentation(@NotNull PsiElement declaration, @NotNull String text) {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return text;
      }

      @Override
      public String getLocationString() {
        return declaration.getContainingFile().getName();
      }

      @Override
      public Icon getIcon(boolean unused) {
        return SassIcons.Sass;
      }
    };
  }

  /**
   * Shows the declaration name with the prefix the user typed when the two match ignoring the '-'
   * and '_' difference. For declaration "my_mixin" and prefix "my-m", the normalized forms
   * "my_mixin" and "my_m" match, so the result is "my-m" + "ixin" = "my-mixin"; with a null or
   * empty prefix, or no match, the name comes back unchanged.
   */
  @NotNull
  public static String normalizedDeclarationName(@NotNull String declarationName, @Nullable String currentPrefix) {
    if (StringUtil.isNotEmpty(currentPrefix)) {
      String normalizedPrefix = SASSSCSSLangUtil.normalizeName(currentPrefix);
      String normalizedName = SASSSCSSLangUtil.normalizeName(declarationName);

      // normalizeName keeps the length, so after this match currentPrefix.length() is a valid cut
      // point in declarationName.
      if (normalizedName.startsWith(normalizedPrefix)) {
        // keep the prefix exactly as typed, so '-' and '_' in it are not replaced
        return currentPrefix + declarationName.substring(currentPrefix.length());
      }
    }
    return declarationName;
  }

  /**
   * Equality that treats '-' and '_' as the same character at each position, so "font-size" equals
   * "font_size" but not "font.size". A null second name never matches, and the same instance
   * matches at once.
   */
  public static boolean nameEquals(@NotNull String first, @Nullable String second) {
    if (second == null) {
      return false;
    }
    if (first == second) {
      return true;
    }
    // Replacement is one character for one, so names of different lengths can never match.
    if (first.length() != second.length()) {
      return false;
    }

    for (int i = 0; i < first.length(); i++) {
      char c1 = first.charAt(i);
      char c2 = second.charAt(i);
      if (c1 != c2 && (c1 != '_' || c2 != '-') && (c1 != '-' || c2 != '_')) {
        return false;
      }
    }

    return true;
  }

}
