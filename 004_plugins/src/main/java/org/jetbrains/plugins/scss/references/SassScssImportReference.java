/*
 * Resolves one path segment of a Sass/SCSS import to files or directories, accepting the forms
 * Sass allows: no extension, a leading underscore for partials, and a "*" wildcard with an
 * extension. The last segment is resolved by trying name variants through
 * innerResolveWithNameVariants, then innerResolve over every context, then innerResolveInContext.
 * Files are preferred over directories. Rename, lookup and file creation map between real file
 * names and import text: createImportTextForFileName strips the extension and the underscore,
 * while getFileNameToCreate adds them back. The first segment also searches the importing file's
 * directory.
 */
package org.jetbrains.plugins.scss.references;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.sass.extensions.compass.ConfigureCompassQuickFix;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;

/**
* Base File reference
*/
public class SassScssImportReference extends FileReference {
  @NonNls protected static final String SCSS_EXT = "scss";
  @NonNls protected static final String SASS_EXT = "sass";
  @NonNls protected static final String CSS_EXT = "css";

  private static final Joiner EXTENSIONS_JOINER = Joiner.on(".");
  @NonNls private static final String EMPTY_STRING = "";
  private static final String COMPASS_IMPORT = "compass";

  @NotNull
  public String getUnresolvedMessagePattern() {
    return SASSBundle.message("inspections.unresolved.import");
  }

  @NotNull
  @Override
  protected Collection<PsiFileSystemItem> getContexts() {
    // Only the first segment gets the extra context; later segments are resolved relative to the
    // previous one. A set is used so the directory is not added twice if the default contexts
    // already hold it.
    if (getIndex() == 0) {
      final PsiFile file = getElement().getContainingFile();
      if (file != null) {
        PsiDirectory containingDirectory = file.getParent();
        if (containingDirectory != null) {
          Collection<PsiFileSystemItem> result = ContainerUtil.newHashSet(super.getContexts());
          result.add(containingDirectory);
          return result;
        }
      }
    }
    return super.getContexts();
  }

  @Override
  public LocalQuickFix[] getQuickFixes() {
    LocalQuickFix[] quickFixes = super.getQuickFixes();

    FileReference firstReference = getFileReferenceSet().getReference(0);
    // The Compass setup fix is offered only when the import begins with an unresolved "compass"
    // segment, and it is placed first in the list.
    if (COMPASS_IMPORT.equals(firstReference.getText()) && firstReference.resolve() == null) {
      LocalQuickFix compassQuickFix = getCompassQuickFix();
      if (compassQuickFix != null) {
        return quickFixes != null ? ArrayUtil.prepend(compassQuickFix, quickFixes) : new LocalQuickFix[]{compassQuickFix};
      }
    }

    return quickFixes;
  }

  @Nullable
  private LocalQuickFix getCompassQuickFix() {
    Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
    // Without a module there is nothing to configure, so no fix is offered.
    return module != null ? new ConfigureCompassQuickFix(module, getElement()) : null;
  }

  public SassScssImportReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }

  @NotNull
  public String getFileNameToCreate() {
    String result = super.getFileNameToCreate();

    // Segments other than the last name directories, so they get no extension or underscore.
    if (!isLast()) {
      return result;
    }

    // Example: "foo" imported from "a.scss" has no known extension and becomes "foo.scss", which
    // the partial rule below turns into "_foo.scss".
    if (!endsWithExtensions(result, SCSS_EXT) && !endsWithExtensions(result, SASS_EXT) && !endsWithExtensions(result, CSS_EXT)) {
      VirtualFile virtualFile = getElement().getContainingFile().getVirtualFile();
      if (virtualFile != null) {
        String originalExtension = virtualFile.getExtension();
        result += ("." + originalExtension);
      }
    }

    // A path that already starts with "_" is left as is, so the underscore is never doubled.
    if (partialSupported(result) && !result.startsWith("_")) {
      return "_" + result;
    }
    return result;
  }

  @Override
  protected Object createLookupItem(PsiElement candidate) {
    // For a stylesheet such as "_foo.scss", the lookup inserts "foo", and the real file name is
    // shown as type text.
    if (partialSupported(candidate)) {
      PsiFile psiFile = (PsiFile) candidate;
      return FileInfoManager.getFileLookupItem(psiFile, createImportTextForFileName(psiFile.getName()),
              psiFile.getIcon(0)).withTypeText(psiFile.getName(), true);
    }
    return super.createLookupItem(candidate);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // The new file name is turned into import text, so renaming a file to "_bar.scss" writes "bar"
    // into the import.
    return super.handleElementRename(createImportTextForFileName(newElementName));
  }

  @Override
  protected PsiElement rename(@NotNull String newName) throws IncorrectOperationException {
    return super.rename(createImportTextForFileName(newName));
  }

  @Override
  @NotNull
  protected ResolveResult[] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    // Quotes around the segment are stripped so the name variants are built from the bare name.
    final String referenceText = StringUtil.stripQuotesAroundValue(getText());

    // A set removes duplicates, because the default resolve and the variant lookups can find the
    // same file.
    Collection<ResolveResult> result = Sets.newHashSet(super.innerResolve(caseSensitive, containingFile));

    // Example: "foo" tries foo, foo.sass and foo.scss, then _foo, _foo.sass and _foo.scss.
    if (isLast() && !referenceText.isEmpty()) {
      result.addAll(innerResolveWithNameVariants(caseSensitive, referenceText));

      if (!referenceText.startsWith("_")) {
        result.addAll(innerResolveWithNameVariants(caseSensitive, "_" + referenceText));
      }
    }

    // When the last segment matches both a file and a directory, only the files are kept; if only
    // directories match, they stay.
    if (isLast()) {
      Collection<ResolveResult> resultWithoutDirectories = Collections2.filter(result, new Predicate<ResolveResult>() {
        @Override
        public boolean apply(@NotNull ResolveResult input) {
          return input.getElement() instanceof PsiFile;
        }
      });
      if (!resultWithoutDirectories.isEmpty()) {
        result = resultWithoutDirectories;
      }
    }

    final int resultCount = result.size();
    // An empty result always gives the shared empty array.
    return resultCount > 0 ? result.toArray(new ResolveResult[resultCount]) : ResolveResult.EMPTY_ARRAY;
  }

  protected Collection<ResolveResult> innerResolveWithNameVariants(boolean caseSensitive, @NotNull String referenceText) {
    final Collection<ResolveResult> result = innerResolve(caseSensitive, referenceText);

    // Extensions are added only to a bare name: "foo.css" is tried as it is, while "foo" also gets
    // ".sass" and ".scss".
    if (!endsWithExtensions(referenceText, SCSS_EXT) && !endsWithExtensions(referenceText, SASS_EXT) && !endsWithExtensions(referenceText, CSS_EXT)) {
      result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, SASS_EXT)));
      result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, SCSS_EXT)));
    }

    return result;
  }

  @NotNull
  @SuppressWarnings("unchecked")
  protected Collection<ResolveResult> innerResolve(boolean caseSensitive, @NotNull String referenceText) {
    // getContexts supplies the search roots, including the importing file's directory for the
    // first segment.
    final Collection<PsiFileSystemItem> contexts = getContexts();
    final Collection<ResolveResult> result = new THashSet<ResolveResult>();

    for (PsiFileSystemItem context : contexts) {
      if (context != null) {
        innerResolveInContext(referenceText, context, result, caseSensitive);
      }
    }

    return result;
  }

  @SuppressWarnings("unchecked")
  protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context, Collection<ResolveResult> result, boolean caseSensitive) {
    super.innerResolveInContext(text, context, result, caseSensitive);

    // For the last segment, a wildcard such as "*.scss" also matches every child of the context
    // whose extension equals scss.
    if (isLast() && "*".equals(withoutExtension(text))) {
      final String extension = FileUtilRt.getExtension(text);

      Collections.addAll(result, PsiElementResolveResult.createResults(
              ContainerUtil.filter(context.getChildren(), new Condition<PsiElement>() {
                @Override
                public boolean value(PsiElement element) {
                  return element instanceof PsiFileSystemItem &&
                      FileUtilRt.extensionEquals(((PsiFileSystemItem) element).getName(), extension);
                }
              })));
    }
  }

  /** <p>For Sass and SCSS files, drops the extension where needed and the leading underscore of the file name.</p>
     *
     * @param path - a not null path
     * @return - a import text with transformed path if possible, if no transformations it will return path itself
     */
  @NotNull
  protected String createImportTextForFileName(@NotNull String path) {
    // Only .scss and .sass paths are changed; other paths are returned as they are.
    if (partialSupported(path)) {
      path = dismissExtensionIfNeeded(path);

      List<String> strings = FileUtil.splitPath(path);
      if (!strings.isEmpty()) {
        String fileName = strings.remove(strings.size() - 1);
        // The length check keeps a file named just "_" from becoming an empty name.
        if (StringUtil.startsWithChar(fileName, '_') && fileName.length() > 1) {
          fileName = fileName.substring(1);
        }
        strings.add(fileName);

        // The parts are joined again with the platform's separator, not the original one.
        path = StringUtil.join(strings, File.separator);
      }
    }

    return path;
  }

  /**
   * Example: "a.scss" becomes "a", while "a.css.scss" is left whole.
   */
  @NotNull
  protected String dismissExtensionIfNeeded(@NotNull String path) {
    // keep the extension of .css.scss and .css.sass files, drop it otherwise
    return !(endsWithExtensions(path, CSS_EXT, SCSS_EXT) || endsWithExtensions(path, CSS_EXT, SASS_EXT)) ? withoutExtension(path) : path;
  }

  protected boolean partialSupported(PsiElement psiElement) {
    // Only Sass/SCSS stylesheet files get partial handling in lookup items.
    return psiElement instanceof SassScssStylesheetFile;
  }

  protected boolean partialSupported(@NotNull String path) {
    return endsWithExtensions(path, SCSS_EXT) || endsWithExtensions(path, SASS_EXT);
  }

  protected static boolean endsWithExtensions(@NotNull String text, String extension, String... rest) {
    // The suffix is built by joining an empty string with the extensions, so ("css", "scss")
    // checks for ".css.scss".
    return text.endsWith(withExtensions(EMPTY_STRING, extension, rest));
  }

  @NotNull
  protected static String withoutExtension(@NotNull String fileName) {
    // Only the last extension is removed: "a.b.scss" becomes "a.b", and a name with no dot is
    // returned unchanged.
    final int indexOf = fileName.lastIndexOf('.');
    return indexOf < 0 ? fileName : fileName.substring(0, indexOf);
  }

  protected static String withExtensions(String text, String extension, String... rest) {
    // Example: ("foo", "scss") gives "foo.scss", and each extra extension adds another
    // dot-separated part.
    return EXTENSIONS_JOINER.join(text, extension, rest);
  }
}
