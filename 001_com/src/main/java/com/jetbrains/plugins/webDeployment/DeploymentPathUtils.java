package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.local.LocalFileName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path arithmetic shared by mappings, exclusions and transfers. Both '/' and '\' count as
 * separators when paths are compared.
 */
public class DeploymentPathUtils {
  private static final Logger LOG = Logger.getInstance(DeploymentPathUtils.class.getName());

  /**
   * A shared array for "no children". Being empty, it cannot be changed by whoever receives it.
   */
  public static final FileObject[] NO_CHILDREN = new FileObject[0];

  private DeploymentPathUtils() {
  }

  /**
   * Errors and excluded paths met while building an operation list.
   */
  public static class ErrorsAndExclusions {
    private final List<String> myErrors = new ArrayList<String>();
    private final List<String> myExcludedPaths = new ArrayList<String>();

    /**
     * Copies the given errors. The excluded paths start empty.
     */
    public static ErrorsAndExclusions reportErrors(@NotNull Collection<String> errors) {
      final ErrorsAndExclusions result = new ErrorsAndExclusions();
      result.myErrors.addAll(errors);
      return result;
    }

    public void addAll(@NotNull ErrorsAndExclusions other) {
      myErrors.addAll(other.myErrors);
      myExcludedPaths.addAll(other.myExcludedPaths);
    }

    /**
     * Read-only views, not copies, so they show errors added later.
     */
    public Collection<String> getReadOnlyErrors() {
      return Collections.unmodifiableList(myErrors);
    }

    public Collection<String> getReadOnlyPaths() {
      return Collections.unmodifiableList(myExcludedPaths);
    }
  }

  @NotNull
  public static String join(@NotNull String parent, @NotNull String child) {
    return join(parent, child, '/');
  }

  /**
   * Joins with exactly one separator between the parts: join("/var/www/", "/a") is "/var/www/a",
   * join("/", "") is "/".
   */
  @NotNull
  public static String join(@NotNull String parent, @NotNull String child, char separator) {
    // Trailing separators of the parent are dropped. Any of '/', '\' or the given separator
    // counts.
    int end = parent.length();
    while (end > 0 && isSeparator(parent.charAt(end - 1), separator)) end--;
    int start = 0;
    while (start < child.length() && isSeparator(child.charAt(start), separator)) start++;
    // A child that is empty or only separators yields the trimmed parent. A parent made only of
    // separators gives one separator: join("//", "/") is "/".
    if (start == child.length()) {
      return end == 0 && !parent.isEmpty() ? String.valueOf(separator) : parent.substring(0, end);
    }
    // An empty parent returns the child untouched, leading separators included: join("", "/a") is
    // "/a".
    if (parent.isEmpty()) return child;
    // The given separator is used even where the parent used another: join("a\\", "b") is "a/b".
    return parent.substring(0, end) + separator + child.substring(start);
  }

  /**
   * Appends a web path to a server URL: joinWebPath("http://host/", "/a") is "http://host/a".
   */
  @NotNull
  public static String joinWebPath(@Nullable String url, @Nullable String webPath) {
    if (url == null) url = "";
    // Without a web path the URL is returned as is, including any trailing '/'. A null URL counts
    // as "".
    if (webPath == null || webPath.isEmpty()) return url;
    // Backslashes in the web path become '/' before joining.
    return join(url, FileUtil.toSystemIndependentName(webPath), '/');
  }

  /**
   * @return the part of path below base, starting with a separator ("" when they are equal), or
   * null when path is not base or below it
   */
  @Nullable
  public static String getPathRemainder(@NotNull String base, @NotNull String path, boolean caseSensitive) {
    // Trailing separators of the base are ignored, so "/a/" and "/a" behave alike.
    int end = base.length();
    while (end > 0 && isSeparator(base.charAt(end - 1), '/')) end--;
    // Compares only the first end characters, ignoring case unless caseSensitive is set.
    if (path.length() < end || !path.regionMatches(!caseSensitive, 0, base, 0, end)) return null;
    final String remainder = path.substring(end);
    if (remainder.isEmpty()) return remainder;
    // Rejects a sibling that shares the prefix: base "/a/b" with path "/a/bc" gives null.
    if (!isSeparator(remainder.charAt(0), '/')) return null;
    int start = 0;
    while (start < remainder.length() && isSeparator(remainder.charAt(start), '/')) start++;
    // Runs of separators collapse to the last one: base "/a" with path "/a//x" gives "/x", and
    // with "/a//" gives "". Base "/" has every path starting with a separator below it.
    return start == remainder.length() ? "" : remainder.substring(start - 1);
  }

  /**
   * Whether ancestor is path itself or lies above it.
   */
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String path, boolean caseSensitive) {
    return getPathRemainder(ancestor, path, caseSensitive) != null;
  }

  private static boolean isSeparator(char c, char separator) {
    // '/' and '\' always count, whatever separator is passed.
    return c == separator || c == '/' || c == '\\';
  }

  /**
   * @return the local file at a local path, or null if the file system manager cannot make one
   */
  @Nullable
  public static FileObject getLocalFile(@NotNull String path) {
    try {
      return PublishUtils.getManager().toFileObject(new File(path));
    }
    catch (FileSystemException e) {
      // A failure is logged as a warning and reported as null, not thrown.
      LOG.warn(e);
      return null;
    }
  }

  @NotNull
  public static String getLocalPath(@NotNull FileObject file) {
    return getLocalPath(file.getName());
  }

  /**
   * The local path of a file name of the local file system, with '/' separators.
   */
  @NotNull
  public static String getLocalPath(@NotNull FileName fileName) {
    String path;
    try {
      // Uses the decoded path, with escaped characters restored.
      path = fileName.getPathDecoded();
    }
    catch (FileSystemException e) {
      // Falls back to the raw path when decoding fails.
      path = fileName.getPath();
    }
    if (fileName instanceof LocalFileName) {
      // A local file name keeps its root apart from its path, so the root is put back in front.
      path = ((LocalFileName)fileName).getRootFile() + path;
    }
    return FileUtil.toSystemIndependentName(path);
  }

  /**
   * The children, each name once: the file system's cached list can name a child that was created
   * while it was being listed twice.
   */
  @NotNull
  public static FileObject[] getChildren(@NotNull FileObject file) throws FileSystemException {
    final Map<String, FileObject> children = new LinkedHashMap<String, FileObject>();
    for (FileObject child : file.getChildren()) {
      // The first child of each name wins. The linked map keeps the listing order.
      children.putIfAbsent(child.getName().getBaseName(), child);
    }
    return children.values().toArray(new FileObject[children.size()]);
  }

  /**
   * Refreshes the file and every folder above it, top-down, so that none of them answers from a
   * stale cache.
   */
  public static void refreshRemoteFile(@NotNull FileObject file, @NotNull ExecutionContextBase context) throws FileSystemException {
    final List<FileObject> chain = new ArrayList<FileObject>();
    // Inserting at the front puts the topmost folder first and the file last.
    for (FileObject f = file; f != null; f = f.getParent()) {
      chain.add(0, f);
    }
    for (FileObject f : chain) {
      // Cancellation is checked before each refresh, so a long chain can be stopped midway.
      if (context.getProgressIndicator() != null) context.getProgressIndicator().checkCanceled();
      f.refresh();
    }
  }

  /**
   * Builds the operations that transfer source and everything below it to its mapped places.
   */
  public static ErrorsAndExclusions processOutgoing(@NotNull FileObject source, @NotNull List<TransferOperation> result,
                                                    @NotNull ExecutionContext context) throws FileSystemException {
    return process(source, true, context, result);
  }

  /**
   * Builds the operations that bring target and everything below it up to date from its mapped
   * sources.
   */
  public static ErrorsAndExclusions processIncoming(@NotNull FileObject target, @NotNull ExecutionContext context,
                                                    @NotNull List<TransferOperation> result) throws FileSystemException {
    return process(target, false, context, result);
  }

  /**
   * Pairs the file with its counterpart through the nearest mapping; a file above the mappings
   * stands for the roots of the mappings below it.
   */
  private static ErrorsAndExclusions process(FileObject file, boolean isSource, ExecutionContext context, List<TransferOperation> result)
    throws FileSystemException {
    final ErrorsAndExclusions errors = new ErrorsAndExclusions();
    // "local" says whether the file lies on the local side. A source is local when the server is
    // modified; a target is local when the local side is.
    final boolean local = isSource == context.isServerSideModification();
    final FileObject counterpart = getMappedFile(file, local, context, errors);
    if (counterpart != null) {
      if (isSource) {
        sync(file, counterpart, local, context, result, errors);
      }
      else {
        // sync always takes the source first, so the local flag is flipped for a target.
        sync(counterpart, file, !local, context, result, errors);
      }
      return errors;
    }
    // An excluded file with no mapping stops here: no error, and no search for mappings below it.
    if (!errors.myExcludedPaths.isEmpty()) return errors;

    final PublishConfig config = context.getConfig();
    final WebServerConfig server = context.getServer();
    final List<DeploymentPathMapping> mappings = local ? config.getChildMappingsForLocal(file, true, false, server).getFirst()
                                                       : config.getChildMappingsDeploy2Local(file, server).getFirst();
    final String path = getPresentablePath(file, local, context);
    // A file excluded by name gets no "no mapping" error.
    if (mappings.isEmpty() && !config.isExcludedByName(path)) {
      errors.myErrors.add(WDBundle.message("no.relevant.mapping.for.0", path));
    }
    for (DeploymentPathMapping mapping : mappings) {
      final FileObject root = local ? getLocalFile(mapping.getLocalPath())
                                    : context.findRemoteFile(mapping.mapToDeployPath(mapping.getLocalPath(), server), false);
      // Each mapping root is processed through its own mapping. Roots that cannot be found are
      // skipped.
      if (root != null) errors.addAll(process(root, isSource, context, result));
    }
    return errors;
  }

  /**
   * The counterpart of a file through its nearest mapping, or null when none maps it; a file in
   * an excluded path is noted.
   */
  @Nullable
  private static FileObject getMappedFile(FileObject file, boolean local, ExecutionContext context, ErrorsAndExclusions errors)
    throws FileSystemException {
    final WebServerConfig server = context.getServer();
    final boolean isFile = file.getType() == FileType.FILE;
    final Pair<DeploymentPathMapping, Boolean> pair = local ? context.getConfig().getNearestMappingForLocal(file, isFile, true, false, server)
                                                            : context.getConfig().getNearestMappingDeploy2Local(file, isFile, server);
    // An exclusion is recorded whether or not a mapping was found.
    if (pair.getSecond()) {
      errors.myExcludedPaths.add(getPresentablePath(file, local, context));
    }
    final DeploymentPathMapping mapping = pair.getFirst();
    if (mapping == null) return null;
    if (local) {
      final WebServerConfig.RemotePath path = mapping.mapToDeployPath(getLocalPath(file), server);
      // A local path the mapping cannot deploy yields null.
      return path == null ? null : context.findRemoteFile(path, false);
    }
    return mapping.mapToLocalFile(file, server);
  }

  /**
   * Adds the operations the deployment mode gives for a source and its target, then for the
   * children of a folder; target children without a source are handed to the mode as missing.
   */
  private static void sync(FileObject source, FileObject target, boolean sourceIsLocal, ExecutionContext context,
                           List<TransferOperation> result, ErrorsAndExclusions errors) throws FileSystemException {
    // Cancellation is checked once for every item walked.
    if (context.getProgressIndicator() != null) context.getProgressIndicator().checkCanceled();
    final DeploymentMode mode = context.getDeploymentMode();
    final FileType type = source.getType();
    // The source is missing. Only an existing target is handed to the mode, which decides whether
    // it goes.
    if (type == FileType.IMAGINARY) {
      if (target.exists()) mode.sourceNotExist(target, context, result, true);
      return;
    }
    if (type == FileType.FILE) {
      mode.sourceIsFile(source, target, context, result);
      return;
    }
    // Without the empty-directories option, a missing target folder is made only when a Copy below
    // it creates its parent.
    if (!target.exists() && context.getConfig().isCreateEmptyDirectories()) {
      result.add(new TransferOperation.CreateFolder(target));
    }
    // Source child names are collected so that children found only on the target side can be
    // spotted.
    final Set<String> names = new HashSet<String>();
    for (FileObject child : source.getChildren()) {
      names.add(child.getName().getBaseName());
      // Each child is mapped again, since a nested mapping or exclusion may send it elsewhere.
      final FileObject childTarget = getMappedFile(child, sourceIsLocal, context, errors);
      if (childTarget != null) sync(child, childTarget, sourceIsLocal, context, result, errors);
    }
    if (target.exists() && mode.isDeleteMissingItemsPossible(context)) {
      for (FileObject child : target.getChildren()) {
        // Names are compared exactly, case included. Target-only children that map back to nothing
        // are left alone.
        if (!names.contains(child.getName().getBaseName()) && getMappedFile(child, !sourceIsLocal, context, errors) != null) {
          mode.sourceNotExist(child, context, result, true);
        }
      }
    }
  }

  /**
   * A file as texts show it: its path on the server when it lies on the server side, else its
   * local path.
   */
  @NotNull
  public static String getPresentablePath(@NotNull FileObject file, boolean local, @NotNull ExecutionContextBase context) {
    return local ? getLocalPath(file) : context.getServer().getPresentablePath(file);
  }
}
