/*
 * Indexes .rb files. Each file's bytes are decoded as UTF-8, parsed as Ruby 2.0 and walked by
 * CollectExtensionFunctionVisitor, which is given FUNCTION_MODULES and fills a map from function
 * name to SassExtensionFunctionInfo. SassExtensionFunctionExternalizer writes and reads the stored
 * values, and lookups go through NAME.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jrubyparser.CompatVersion;
import org.jrubyparser.Parser;
import org.jrubyparser.ast.Node;
import org.jrubyparser.parser.ParserConfiguration;

/**
 * The Sass functions that Ruby files define in Sass::Script::Functions, by normalized name.
 */
public class SassExtensionFunctionIndex extends FileBasedIndexExtension<String, SassExtensionFunctionInfo> {
  /**
   * The id that SassExtension and FunctionNamesProvider pass to FileBasedIndex to query this
   * index.
   */
  public static final ID<String, SassExtensionFunctionInfo> NAME = ID.create("sass.extension.functions");
  private static final Set<String> FUNCTION_MODULES = Collections.singleton("Sass::Script::Functions");

  @NotNull
  @Override
  public ID<String, SassExtensionFunctionInfo> getName() {
    return NAME;
  }

  @NotNull
  @Override
  public DataIndexer<String, SassExtensionFunctionInfo, FileContent> getIndexer() {
    return new DataIndexer<String, SassExtensionFunctionInfo, FileContent>() {
      @NotNull
      @Override
      public Map<String, SassExtensionFunctionInfo> map(@NotNull FileContent inputData) {
        final Map<String, SassExtensionFunctionInfo> result = new HashMap<String, SassExtensionFunctionInfo>();
        try {
          // Comments are gathered so the visitor can see the comment above each def, which
          // SassExtensionFunctionInfo keeps as documentation.
          final ParserConfiguration configuration = new ParserConfiguration(0, CompatVersion.RUBY2_0);
          configuration.setSyntax(ParserConfiguration.SyntaxGathering.COMMENTS);
          // Reads the contents from the virtual file and always decodes them as UTF-8, whatever
          // the file's own charset.
          final String text = new String(inputData.getFile().contentsToByteArray(), StandardCharsets.UTF_8);
          final Node root = new Parser().parse(inputData.getFile().getPath(), new StringReader(text), configuration);
          root.accept(new CollectExtensionFunctionVisitor(FUNCTION_MODULES, result));
        }
        catch (IOException | RuntimeException e) {
          // A file that cannot be read or parsed defines no functions.
        }
        // The map is empty when the file has no matching functions or could not be read or parsed.
        return result;
      }
    };
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new FileBasedIndex.InputFilter() {
      @Override
      public boolean acceptInput(@NotNull VirtualFile file) {
        // Only the name suffix is checked, so every file ending in .rb is indexed, wherever it
        // lies.
        return file.getName().endsWith(".rb");
      }
    };
  }

  @NotNull
  @Override
  public DataExternalizer<SassExtensionFunctionInfo> getValueExternalizer() {
    return new SassExtensionFunctionExternalizer();
  }
}
