// Stand-in for the host IDE's DateFormatUtil: date-time and duration texts.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatUtil {
  private DateFormatUtil() {
  }

  @NotNull
  public static String formatDateTime(long time) {
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(time));
  }

  /** E.g. "1 h 3 s 40 ms"; zero parts are left out. */
  @NotNull
  public static String formatDuration(long millis) {
    long[] parts = {millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000};
    String[] units = {"h", "m", "s", "ms"};
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] != 0) sb.append(sb.length() > 0 ? " " : "").append(parts[i]).append(' ').append(units[i]);
    }
    return sb.length() == 0 ? "0 ms" : sb.toString();
  }
}
