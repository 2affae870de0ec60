/*
 * Escapes and unescapes text against a flat array of pairs, with each entity in an even slot and
 * its character in the next slot. escape replaces each character found in the table. unescape
 * looks from each & to the next ; and replaces that span only when decode recognises it.
 */
package com.jetbrains.licenseService.util;

/**
 * Character entities of a markup language. XML has the five predefined ones; unescape also reads
 * numeric references such as "&#60;" and "&#x3c;".
 */
public class Entities {
  public static final Entities XML = new Entities(new String[]{"&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'"});

  private final String[] myEntities;

  private Entities(String[] entityTextPairs) {
    myEntities = entityTextPairs;
  }

  public String escape(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      String c = text.substring(i, i + 1);
      String entity = null;
      // The last match wins; for the XML table each character appears once.
      for (int j = 0; j < myEntities.length; j += 2) {
        if (myEntities[j + 1].equals(c)) {
          entity = myEntities[j];
        }
      }
      result.append(entity != null ? entity : c);
    }
    return result.toString();
  }

  public String unescape(String text) {
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      // For "a &b c;" the span is "&b c;", which decode rejects, so only the & is copied and
      // scanning goes on from the next character.
      int end = text.charAt(i) == '&' ? text.indexOf(';', i) : -1;
      String decoded = end < 0 ? null : decode(text.substring(i, end + 1));
      if (decoded == null) {
        result.append(text.charAt(i++));
      }
      else {
        result.append(decoded);
        i = end + 1;
      }
    }
    return result.toString();
  }

  private String decode(String entity) {
    for (int j = 0; j < myEntities.length; j += 2) {
      if (myEntities[j].equals(entity)) {
        return myEntities[j + 1];
      }
    }
    // Requiring more than 3 characters rules out "&#;". A bad number, or a code outside Unicode
    // that makes toChars throw, leaves the reference as plain text.
    if (entity.startsWith("&#") && entity.length() > 3) {
      boolean hex = entity.charAt(2) == 'x' || entity.charAt(2) == 'X';
      try {
        int code = Integer.parseInt(entity.substring(hex ? 3 : 2, entity.length() - 1), hex ? 16 : 10);
        return new String(Character.toChars(code));
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    return null;
  }
}
