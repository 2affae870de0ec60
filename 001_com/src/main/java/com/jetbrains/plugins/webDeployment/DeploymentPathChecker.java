/*
 * Tells, within a single processing run, whether a file object was already seen, treating two
 * objects as the same path when their names match or when one sits under the other through a
 * symbolic link. initProcessing must be called once before any lookup, because it creates the map
 * of seen paths and a second call throws. Each lookup wraps the file object in a key whose
 * equality does the path and link comparison and whose hash uses only the base name. When the
 * platform cannot report a link target, the link is detected instead by resolving a repeated
 * relative path.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single-use checker that moves from READY to STARTED on initProcessing and never returns to
 * READY.
 */
public class DeploymentPathChecker {
  private enum RunningState {READY, STARTED}
  private RunningState myRunningState = RunningState.READY;

  @Nullable
  private Map<FileObjectHashCodedWrapper, FileObject> myProcessedPaths = null;

  public void initProcessing() {
    if (myRunningState != RunningState.READY) {
      throw new IllegalStateException("Cannot process paths twice with a single processor");
    }

    myRunningState = RunningState.STARTED;
    myProcessedPaths = ContainerUtil.newHashMap();
  }

  @Nullable
  public FileObject getAlreadyProcessedFileObject(final FileObject source) {
    // Returns the object stored under an equal key, or null if none; the new source replaces that
    // stored value while the first key stays.
    return myProcessedPaths.put(new FileObjectHashCodedWrapper(source), source);
  }
  
  /**
   * Map key whose equality checks run from cheapest to costliest: full name, then base name, then
   * ancestry, then file system link queries.
   */
  private static final class FileObjectHashCodedWrapper {
    /**
     * Caps the total length of the repeated probe path built in isPseudoSymlinkPath.
     */
    private static final int MAX_PATH_LENGTH = 239;

    @NotNull
    private final FileObject myFileObject;

    public FileObjectHashCodedWrapper(@NotNull FileObject fileObject) {
      myFileObject = fileObject;
    }
  
    @Override
    public boolean equals(final Object other) {
      if (! (other instanceof FileObjectHashCodedWrapper)) {
        return false;
      }
      final FileObject otherFileObject = ((FileObjectHashCodedWrapper)other).myFileObject;
      final FileName myName = myFileObject.getName();
      final FileName otherName = otherFileObject.getName();
      if (myName.toString().equals(otherName.toString())) {
        return true;
      }
  
      // Every equal pair has matching base names, so hashCode can use only the base name.
      if (! myName.getBaseName().equals(otherName.getBaseName())) {
        return false;
      }
  
      if ((! myName.isDescendent(otherName)) && (! otherName.isDescendent(myName))) {
        return false;
      }
      
      // Either object may be the descendant here; the link check is done with this object as the
      // one that may be a link.
      return isSymlinkPath(otherFileObject, myFileObject);
    }
  
    @Override
    public int hashCode() {
      return myFileObject.getName().getBaseName().hashCode();
    }
    
    private static boolean isSymlinkPath(@NotNull final FileObject ancestor, @NotNull final FileObject descendant) {
      try {
        // Only the descendant itself being a link to the ancestor counts; links deeper in its path
        // are not checked here.
        if (! descendant.isSymbolicLink()) return false;
        return descendant.getLinkDestination().equals(ancestor);
      } catch (Exception ignore) {
        // Any failure while querying the link falls back to probing the path by name.
        return isPseudoSymlinkPath(ancestor, descendant);
      }
    }
    
    // Repeats the relative path up to the length limit; if that still resolves, the path loops through a link
    private static boolean isPseudoSymlinkPath(final FileObject ancestor, final FileObject descendant) {
      final FileName ancestorName = ancestor.getName();
      final FileName descendantName = descendant.getName();
      
      try {
        // Path that leads from the ancestor down to the descendant, repeated below to follow a
        // loop.
        final String probablyIdPath = ancestorName.getRelativeName(descendantName);
        final int idPathMultiplier = calcAppendedPathMultiplier(ancestorName.getPath(), probablyIdPath);
        final StringBuilder multipliedPath = new StringBuilder(probablyIdPath);
        for (int i = 1; i < idPathMultiplier; i++) {
          multipliedPath.append("/").append(probablyIdPath);
        }
        final FileObject resolvedFile = ancestor.resolveFile(multipliedPath.toString());
        return resolvedFile.exists();
      } catch (FileSystemException e) {
        return false;
      }
    }
  
    /**
     * Gives how many copies of the relative path, each with a separator, fit in the length left
     * after the base path. For example, a base path of 40 characters and an appended "a/b" give
     * (239 - 40 + 1) / (3 + 1) = 50; a base path longer than 240 gives 0, and the probe then uses
     * the path once.
     */
    private static int calcAppendedPathMultiplier(final String basePath, final String appendedPath) {
      final int sep = "/".length();
      return Math.max(0, MAX_PATH_LENGTH - basePath.length() + sep) / (appendedPath.length() + sep);
    }
  }

}
