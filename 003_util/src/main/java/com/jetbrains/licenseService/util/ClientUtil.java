package com.jetbrains.licenseService.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as license server messages write them: "yyyy-MM-dd".
 */
public class ClientUtil {
  private static final String DATE_FORMAT = "yyyy-MM-dd";

  /**
   * A new SimpleDateFormat for each call, since that class keeps state while it works and is not
   * thread-safe. Both methods use the default time zone.
   */
  public static String formatDate(Date date) {
    return new SimpleDateFormat(DATE_FORMAT).format(date);
  }

  public static Date parseDate(String text) throws ParseException {
    return new SimpleDateFormat(DATE_FORMAT).parse(text);
  }
}
