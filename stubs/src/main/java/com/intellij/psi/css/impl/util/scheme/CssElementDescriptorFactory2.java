// Stand-in for the host IDE's CSS scheme: the CSS value keywords, the words of the value syntaxes in the served CSS data
// of MDN (the Maven artifact org.webjars.npm:mdn-data, CC0).
package com.intellij.psi.css.impl.util.scheme;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.impl.descriptor.value.CssAnyValueImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssElementDescriptorFactory2 {
  private static final String MDN_CSS = "/META-INF/resources/webjars/mdn-data/2.27.1/css/";
  /** In a value syntax: a <type> or a 'literal' (skipped), else a word, a keyword unless "(" makes it a function. */
  private static final Pattern SYNTAX_WORD = Pattern.compile("<[^>]*>|'[^']*'|([a-zA-Z-][a-zA-Z0-9-]*)(\\(?)");
  private static final CssElementDescriptorFactory2 ourInstance = new CssElementDescriptorFactory2();
  private final Set<String> myValueIdentifiers = new HashSet<>();

  private CssElementDescriptorFactory2() {
    for (String data : new String[]{"properties.json", "syntaxes.json"}) {
      try (Reader reader = new InputStreamReader(getClass().getResourceAsStream(MDN_CSS + data), StandardCharsets.UTF_8)) {
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
          Matcher word = SYNTAX_WORD.matcher(entry.getValue().getAsJsonObject().get("syntax").getAsString());
          while (word.find()) if (word.group(1) != null && word.group(2).isEmpty()) myValueIdentifiers.add(word.group(1).toLowerCase());
        }
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  @NotNull
  public static CssElementDescriptorFactory2 getInstance() {
    return ourInstance;
  }

  /** A descriptor accepting any value, minOccurs to maxOccurs times (-1: unbounded). */
  @NotNull
  public CssValueDescriptor createAnyValueDescriptor(int minOccurs, int maxOccurs, @Nullable CssValueDescriptor parent) {
    return new CssAnyValueImpl();
  }

  /** The keywords that may stand as a CSS property value, such as "bold" or "block". */
  @NotNull
  public Set<String> getValueIdentifiers() {
    return myValueIdentifiers;
  }
}
