// Stand-in for the host IDE's formatting engine: lays a text out by its block tree. Each leaf block's text stays as it is; the
// white space between two leaves follows the spacing their nearest common block gives (kept as it was where it gives
// none), and a leaf that starts a line is indented by the sum of its blocks' indents.
package com.intellij.formatting;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class FormatterEngine {
  private FormatterEngine() {
  }

  @NotNull
  public static String format(@NotNull FormattingModel model, @NotNull String text, @NotNull CodeStyleSettings settings) {
    List<List<Block>> leaves = new ArrayList<>();
    collectLeaves(new ArrayList<>(List.of(model.getRootBlock())), leaves);
    StringBuilder result = new StringBuilder();
    int end = 0;
    List<Block> previous = null;
    for (List<Block> path : leaves) {
      Block leaf = path.get(path.size() - 1);
      int start = leaf.getTextRange().getStartOffset();
      if (previous == null) {
        result.append(text, 0, start);
      }
      else {
        String old = text.substring(end, start);
        boolean afterLineComment = text.startsWith("//", previous.get(previous.size() - 1).getTextRange().getStartOffset());
        result.append(old.isBlank() ? whiteSpace(previous, path, old, afterLineComment, settings) : old);
      }
      result.append(text, start, leaf.getTextRange().getEndOffset());
      end = leaf.getTextRange().getEndOffset();
      previous = path;
    }
    return result.append(text.substring(end)).toString();
  }

  /** Each leaf block with the blocks above it, root first, in text order. */
  private static void collectLeaves(List<Block> path, List<List<Block>> leaves) {
    List<Block> children = path.get(path.size() - 1).getSubBlocks();
    if (children.isEmpty()) leaves.add(new ArrayList<>(path));
    for (Block child : children) {
      path.add(child);
      collectLeaves(path, leaves);
      path.remove(path.size() - 1);
    }
  }

  private static String whiteSpace(List<Block> before, List<Block> after, String old, boolean afterLineComment, CodeStyleSettings settings) {
    int common = 0;
    while (before.get(common + 1) == after.get(common + 1)) common++;
    Spacing spacing = before.get(common).getSpacing(before.get(common + 1), after.get(common + 1));
    int oldLineFeeds = (int)old.chars().filter(c -> c == '\n').count();
    int lineFeeds = oldLineFeeds;
    int spaces = old.length();
    if (spacing != null) {
      lineFeeds = spacing.myKeepLineBreaks ? Math.max(spacing.myMinLineFeeds, Math.min(oldLineFeeds, spacing.myKeepBlankLines + 1))
                                           : spacing.myMinLineFeeds;
      spaces = oldLineFeeds > 0 ? spacing.myMinSpaces : Math.max(spacing.myMinSpaces, Math.min(spacing.myMaxSpaces, old.length()));
    }
    if (afterLineComment) lineFeeds = Math.max(lineFeeds, 1);
    if (lineFeeds == 0) return " ".repeat(spaces);
    // Alignments and wrapping are not applied here, unlike the IDE's formatter.
    int indent = 0;
    for (Block block : after) {
      Indent blockIndent = block.getIndent();
      // This uses the global sizes; the IDE takes them from the indent options of the file's
      // language.
      if (blockIndent == Indent.getNormalIndent()) indent += settings.INDENT_SIZE;
      if (blockIndent == Indent.getContinuationIndent()) indent += settings.CONTINUATION_INDENT_SIZE;
    }
    return "\n".repeat(lineFeeds) + " ".repeat(indent);
  }
}
