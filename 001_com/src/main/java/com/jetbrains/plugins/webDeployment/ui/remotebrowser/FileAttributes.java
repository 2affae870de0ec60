package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.util.text.DateFormatUtil;
import com.jetbrains.plugins.webDeployment.PublishUtils;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Size, modification time and access rights of a remote item, read once when its node is built.
 * The served file systems tell only whether the item is readable and writable.
 */
public class FileAttributes {
  private final long mySize;
  private final long myLastModified;
  private final boolean myReadable;
  private final boolean myWritable;
  @Nullable private final String myErrorMessage;

  private FileAttributes(long size, long lastModified, boolean readable, boolean writable, @Nullable String errorMessage) {
    mySize = size;
    myLastModified = lastModified;
    myReadable = readable;
    myWritable = writable;
    myErrorMessage = errorMessage;
  }

  /**
   * Never null; a failure to read is kept as the error message.
   */
  @NotNull
  public static FileAttributes createFor(@NotNull FileObject file, boolean accurateTimestamps) {
    try {
      final FileContent content = file.getContent();
      // Items without content, such as folders, get size 0, so their content size is never read.
      final long size = file.getType().hasContent() ? content.getSize() : 0;
      return new FileAttributes(size, content.getLastModifiedTime(accurateTimestamps), file.isReadable(), file.isWriteable(), null);
    }
    catch (FileSystemException e) {
      // After a failure every value is zeroed: size 0, time 0 and no rights. Such an item shows
      // "--" and "0".
      return new FileAttributes(0, 0, false, false, PublishUtils.getMessage(e, false));
    }
  }

  /**
   * E.g. 512 gives "512 B", 2048 gives "2.0 KB".
   */
  @NotNull
  public String getFormattedSize() {
    // Below 1 KB the exact byte count is shown, with no decimal.
    if (mySize < 1024) return mySize + " B";
    final String[] units = {"KB", "MB", "GB", "TB"};
    double value = mySize;
    int unit = -1;
    // Divides at least once and stops at TB, so larger sizes show as thousands of TB. For example,
    // 5242880 gives "5.0 MB".
    do {
      value /= 1024;
      unit++;
    }
    while (value >= 1024 && unit < units.length - 1);
    // Uses the default locale, so the decimal mark may be a comma, as in "2,0 KB".
    return String.format("%.1f %s", value, units[unit]);
  }

  @NotNull
  public String getFormattedLastModified() {
    return DateFormatUtil.formatDateTime(myLastModified);
  }

  /**
   * "rw", "r-", "-w" or "--"; as a number the owner digit of a mode, e.g. 6 for read and write.
   */
  @NotNull
  public String getPermissionsString(boolean asNumber) {
    if (asNumber) {
      // Read is 4 and write 2, so read-only gives "4", write-only "2", and neither "0".
      return String.valueOf((myReadable ? 4 : 0) | (myWritable ? 2 : 0));
    }
    return (myReadable ? "r" : "-") + (myWritable ? "w" : "-");
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }
}
