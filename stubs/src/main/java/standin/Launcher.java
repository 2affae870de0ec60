// Stand-in for the host IDE's start-up: loads the plug-ins on the class path, opens a project folder and carries out
// one host event named on the command line. Always outside unit-test mode.
package standin;

import com.intellij.lang.ASTNode;
import com.intellij.lang.BracePair;
import com.intellij.lang.Language;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Launcher {
  private static final String USAGE =
    "usage: Launcher <projectDir> action <actionId> [files...] | load | highlight <file> | tree <file> | braces <file>";

  /** {@code Launcher <projectDir> action <actionId> [files...]} or {@code Launcher <projectDir> load}. */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println(USAGE);
      System.exit(2);
    }
    Host.start(false);
    Project project = Host.onEdt(() -> Host.openProject(new File(args[0])));
    String[] rest = new String[args.length - 2];
    System.arraycopy(args, 2, rest, 0, rest.length);
    int status = run(project, args[1], rest);
    Host.shutdown();
    System.exit(status);
  }

  /** Carries out one command on an open project, on the event thread; returns the exit status. */
  public static int run(@NotNull Project project, @NotNull String command, @NotNull String... args) throws Exception {
    if (command.equals("action") && args.length > 0) return Host.onEdt(() -> performAction(project, args));
    if (command.equals("load")) {
      return Host.onEdt(() -> {
        for (Host.Registration r : Host.registrations()) {
          System.out.println(r + " : " + Host.instance(r, project).getClass().getName());
        }
        return 0;
      });
    }
    if (command.equals("highlight") && args.length == 1) return highlight(file(project, args[0]));
    if (command.equals("tree") && args.length == 1) return tree(file(project, args[0]));
    if (command.equals("braces") && args.length == 1) return braces(file(project, args[0]));
    System.err.println(USAGE);
    return 2;
  }

  private static File file(Project project, String path) {
    return new File(path).isAbsolute() ? new File(path) : new File(((HostProject)project).getDir(), path);
  }

  /** The language of a file, by the extensions of the file types plugin.xml registers. */
  private static Language language(File file) {
    for (Host.Registration r : Host.registrations()) {
      String extensions = r.key().equals("com.intellij.fileType") ? r.element().getAttributeValue("extensions", "") : "";
      if (Arrays.asList(extensions.split(";")).contains(file.getName().substring(file.getName().lastIndexOf('.') + 1))) {
        return ((LanguageFileType)Host.instance(r, null)).getLanguage();
      }
    }
    return null;
  }

  /** Prints each token of the file with the colour keys of the language's syntax highlighter. */
  private static int highlight(File file) throws IOException {
    SyntaxHighlighter highlighter = Host.forLanguage("com.intellij.lang.syntaxHighlighter", language(file));
    if (highlighter == null) {
      System.err.println("No highlighter for " + file);
      return 2;
    }
    Lexer lexer = highlighter.getHighlightingLexer();
    for (lexer.start(Files.readString(file.toPath())); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      if (keys.length == 0) continue;
      CharSequence text = lexer.getBufferSequence().subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
      System.out.println(lexer.getTokenStart() + " " + lexer.getTokenType() + " '" + text + "' " + Arrays.toString(keys));
    }
    return 0;
  }

  /**
   * Prints the syntax tree of a file of a registered type; in another file, that of each {@code <style lang="name">}
   * block whose name an embeddedTokenTypesProvider knows.
   */
  private static int tree(File file) throws IOException {
    String text = Files.readString(file.toPath());
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", language(file));
    if (definition != null) {
      print(new ASTNode(definition.getFileNodeType(), text, 0, text.length(), true), definition.getWhitespaceTokens(), "");
      return 0;
    }
    Matcher block = Pattern.compile("<style lang=\"([^\"]+)\">(.*?)</style>", Pattern.DOTALL).matcher(text);
    while (block.find()) {
      for (EmbeddedTokenTypesProvider provider : Host.<EmbeddedTokenTypesProvider>getExtensions("com.intellij.embeddedTokenTypesProvider")) {
        if (!provider.getName().equals(block.group(1))) continue;
        IElementType type = provider.getElementType();
        definition = Host.forLanguage("com.intellij.lang.parserDefinition", type.getLanguage());
        print(new ASTNode(type, text, block.start(2), block.end(2), true), definition.getWhitespaceTokens(), "");
      }
    }
    return 0;
  }

  private static void print(ASTNode node, TokenSet whitespaces, String indent) {
    ASTNode[] children = node.getChildren();
    if (children.length == 0 && whitespaces.contains(node.getElementType())) return;
    System.out.println(indent + node + node.getTextRange() + (children.length == 0 ? " '" + node.getText() + "'" : ""));
    for (ASTNode child : children) print(child, whitespaces, indent + "  ");
  }

  /** Prints the matching brace pairs of a file, by the language's brace matcher over its highlighting (or parsing) lexer. */
  private static int braces(File file) throws IOException {
    Language language = language(file);
    PairedBraceMatcher matcher = Host.forLanguage("com.intellij.lang.braceMatcher", language);
    SyntaxHighlighter highlighter = Host.forLanguage("com.intellij.lang.syntaxHighlighter", language);
    Lexer lexer = highlighter != null ? highlighter.getHighlightingLexer()
                                      : Host.<ParserDefinition>forLanguage("com.intellij.lang.parserDefinition", language).createLexer(null);
    Deque<int[]> open = new ArrayDeque<>();
    for (lexer.start(Files.readString(file.toPath())); lexer.getTokenType() != null; lexer.advance()) {
      for (int i = 0; i < matcher.getPairs().length; i++) {
        BracePair pair = matcher.getPairs()[i];
        if (lexer.getTokenType() == pair.getLeftBraceType()) open.push(new int[]{i, lexer.getTokenStart()});
        if (lexer.getTokenType() == pair.getRightBraceType()) {
          if (!open.isEmpty() && open.peek()[0] == i) {
            System.out.println(pair.getLeftBraceType() + " " + open.pop()[1] + " - " + pair.getRightBraceType() + " " + lexer.getTokenStart());
          }
          else {
            System.out.println("unmatched " + pair.getRightBraceType() + " " + lexer.getTokenStart());
          }
        }
      }
    }
    for (int[] brace : open) System.out.println("unmatched " + matcher.getPairs()[brace[0]].getLeftBraceType() + " " + brace[1]);
    return 0;
  }

  /** Updates the action with the project and the files (relative to the project folder) and performs it if enabled. */
  private static int performAction(Project project, String[] args) {
    AnAction action = ActionManager.getInstance().getAction(args[0]);
    if (action == null) {
      System.err.println("No action " + args[0]);
      return 2;
    }
    VirtualFile[] files = new VirtualFile[args.length - 1];
    for (int i = 0; i < files.length; i++) {
      File file = new File(args[i + 1]).isAbsolute() ? new File(args[i + 1]) : new File(((HostProject)project).getDir(), args[i + 1]);
      files[i] = LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath());
      if (files[i] == null) {
        System.err.println("No file " + file);
        return 2;
      }
    }
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), files);
    if (files.length > 0) data.put(CommonDataKeys.VIRTUAL_FILE.getName(), files[0]);
    if (!ActionManager.getInstance().performAction(action, DataContext.fromMap(data, null), "MainMenu", null)) {
      System.err.println("Action " + args[0] + " is disabled here");
      return 3;
    }
    return 0;
  }
}
