/*
 * Builds a file-based index from each .html or .htm file to the element names it declares, with no
 * value per key, and answers lookups from it. The indexer and findDeclarations both walk files
 * through WebComponentsUtil.processElementTags, so the stored keys and the attributes found later
 * follow the same rule for which tag declares a name. The index only narrows down the files;
 * findDeclarations walks each listed file again to collect the declaring attributes themselves.
 */
package com.intellij.webcomponents.index;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.Processor;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.webcomponents.util.WebComponentsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes the names of the elements each HTML file declares.
 */
public class WebComponentsIndex extends FileBasedIndexExtension<String, Void> {
  public static final ID<String, Void> WEB_COMPONENTS_INDEX = ID.create("WebComponentsIndex");

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return WEB_COMPONENTS_INDEX;
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return new DataIndexer<String, Void, FileContent>() {
      @NotNull
      @Override
      public Map<String, Void> map(@NotNull FileContent inputData) {
        final Map<String, Void> result = new HashMap<String, Void>();
        WebComponentsUtil.processElementTags(inputData.getPsiFile(), new Processor<XmlAttribute>() {
          @Override
          public boolean process(XmlAttribute attribute) {
            // The map serves as a set, so a name declared twice in one file gives one key.
            result.put(attribute.getValue(), null);
            return true;
          }
        });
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
        // Lower-casing first lets names such as PAGE.HTML or page.Htm in too.
        final String name = file.getName().toLowerCase();
        return name.endsWith(".html") || name.endsWith(".htm");
      }
    };
  }

  /**
   * The attributes declaring elements of these names, in the files the index holds under them.
   */
  @NotNull
  public static List<PsiElement> findDeclarations(Collection<String> names, final PsiManager manager, GlobalSearchScope scope) {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    for (final String name : names) {
      FileBasedIndex.getInstance().processValues(WEB_COMPONENTS_INDEX, name, null, new FileBasedIndex.ValueProcessor<Void>() {
        @Override
        public boolean process(VirtualFile file, Void value) {
          // Returning the walk's result would pass a stop on, but the inner processor always
          // returns true, so every listed file is walked in full. A file the manager cannot find
          // arrives as null, which counts as a file with no declarations.
          return WebComponentsUtil.processElementTags(manager.findFile(file), new Processor<XmlAttribute>() {
            @Override
            public boolean process(XmlAttribute attribute) {
              // A file may declare other names as well, so each attribute is matched against this
              // name before it is kept.
              if (name.equals(attribute.getValue())) result.add(attribute);
              return true;
            }
          });
        }
      }, scope);
    }
    return result;
  }
}
