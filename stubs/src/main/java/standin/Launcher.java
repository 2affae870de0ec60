// Stand-in for the host IDE's start-up: loads the plug-ins on the class path, opens a project folder and carries out
// one host event named on the command line. Always outside unit-test mode.
package standin;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.formatting.FormatterEngine;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IndexableSetContributor;
import com.intellij.lang.BracePair;
import com.intellij.lang.Language;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.documentation.DocumentationProviderEx;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlAttributeDescriptorsProvider;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlElementDescriptorProvider;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Launcher {
  private static final String USAGE = "usage: Launcher <projectDir> action <actionId> [files...] | settings <pageId> | load" +
                                      " | attributes <file> <offset> | declaration <file> <offset> | injections <file>" +
                                      " | run <configuration.xml> | commit <files...> | highlight <file> | tree <file> | braces <file>" +
                                      " | complete <file> <offset> [item] | symbol <name> | resolve <file> <offset> | inspect <file>" +
                                      " | format <file> | documentation <file> <offset> | watchers <file>";

  /**
   * {@code Launcher <projectDir> action <actionId> [files...]}, {@code settings <pageId>}, {@code Launcher <projectDir> load}, or,
   * on an HTML file of the project: the attributes offered on the tag at an offset, that tag's declaration, the injected ranges of
   * the file.
   */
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
    if (command.equals("settings") && args.length > 0) return Host.onEdt(() -> showSettings(project, args[0]));
    if (command.equals("load")) {
      return Host.onEdt(() -> {
        for (Host.Registration r : Host.registrations()) {
          System.out.println(r + " : " + Host.instance(r, project).getClass().getName());
        }
        return 0;
      });
    }
    if (command.equals("attributes") && args.length == 2) return Host.onEdt(() -> printAttributes(tagAt(project, args[0], args[1])));
    if (command.equals("declaration") && args.length == 2) return Host.onEdt(() -> printDeclaration(tagAt(project, args[0], args[1])));
    if (command.equals("injections") && args.length == 1) return Host.onEdt(() -> printInjections(psiFile(project, args[0])));
    if (command.equals("run") && args.length == 1) return runConfiguration(project, args[0]);
    if (command.equals("commit") && args.length > 0) return Host.onEdt(() -> commit(project, args));
    if (command.equals("highlight") && args.length == 1) return highlight(ioFile(project, args[0]));
    if (command.equals("tree") && args.length == 1) return tree(ioFile(project, args[0]));
    if (command.equals("braces") && args.length == 1) return braces(ioFile(project, args[0]));
    if (command.equals("complete") && (args.length == 2 || args.length == 3)) {
      return Host.onEdt(() -> complete(psiFile(project, args[0]), Integer.parseInt(args[1]), args.length == 3 ? args[2] : null));
    }
    if (command.equals("symbol") && args.length == 1) return Host.onEdt(() -> gotoSymbol(project, args[0]));
    if (command.equals("resolve") && args.length == 2) return Host.onEdt(() -> resolve(psiFile(project, args[0]), Integer.parseInt(args[1])));
    if (command.equals("inspect") && args.length == 1) return Host.onEdt(() -> inspect(psiFile(project, args[0])));
    if (command.equals("format") && args.length == 1) return format(ioFile(project, args[0]));
    if (command.equals("documentation") && args.length == 2) {
      return Host.onEdt(() -> documentation(project, psiFile(project, args[0]), Integer.parseInt(args[1])));
    }
    if (command.equals("watchers") && args.length == 1) return Host.onEdt(() -> watcherTasks(project, psiFile(project, args[0])));
    System.err.println(USAGE);
    return 2;
  }

  /** Shows the settings page registered with the given id in the settings dialog. */
  private static int showSettings(Project project, String id) {
    for (Host.Registration r : Host.registrations()) {
      if (r.key().endsWith("Configurable") && id.equals(r.element().getAttributeValue("id"))) {
        ShowSettingsUtil.getInstance().editConfigurable(project, (Configurable)Host.instance(r, project));
        return 0;
      }
    }
    System.err.println("No settings page " + id);
    return 2;
  }

  /**
   * Runs a run configuration stored as the host stores one (a configuration element whose method holds an option per before-run
   * task, named by its provider's id): its before-run tasks run off the event thread, as the host runs them, and a task that
   * fails stops the run.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int runConfiguration(Project project, String path) throws Exception {
    Element configuration = new SAXBuilder().build(new File(file(project, path).getPath())).getRootElement();
    DataContext context = DataContext.fromMap(Map.of(CommonDataKeys.PROJECT.getName(), project), null);
    for (Object option : configuration.getChild("method").getChildren("option")) {
      for (BeforeRunTaskProvider provider : Host.<BeforeRunTaskProvider>getExtensions("com.intellij.stepsBeforeRunProvider")) {
        if (!provider.getId().toString().equals(((Element)option).getAttributeValue("name"))) continue;
        BeforeRunTask task = provider.createTask(project);
        task.readExternal((Element)option);
        if (!provider.executeTask(context, task)) {
          System.err.println("Run " + configuration.getAttributeValue("name") + " stopped by " + provider.getName());
          return 1;
        }
      }
    }
    System.out.println("Run " + configuration.getAttributeValue("name"));
    return 0;
  }

  /**
   * Commits the files as version control would: the commit dialog shows the check-in handlers' after-commit options; on OK each
   * handler saves them and hears that the commit of the changes went through.
   */
  private static int commit(Project project, String[] paths) {
    List<Change> changes = new ArrayList<>();
    for (String path : paths) {
      VirtualFile virtualFile = file(project, path);
      FilePath filePath = new FilePath() {
        @NotNull
        @Override
        public String getPath() {
          return virtualFile.getPath();
        }

        @Override
        public VirtualFile getVirtualFile() {
          return virtualFile;
        }
      };
      changes.add(new Change(() -> filePath, () -> filePath));
    }
    CheckinProjectPanel panel = new CheckinProjectPanel() {
      @NotNull
      @Override
      public Project getProject() {
        return project;
      }

      @NotNull
      @Override
      public Collection<Change> getSelectedChanges() {
        return changes;
      }
    };
    Disposable dialogDisposable = new Disposable() {
      @Override
      public void dispose() {
      }
    };
    List<CheckinHandler> handlers = new ArrayList<>();
    List<RefreshableOnComponent> options = new ArrayList<>();
    JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
    for (CheckinHandlerFactory factory : Host.<CheckinHandlerFactory>getExtensions("com.intellij.checkinHandlerFactory")) {
      CheckinHandler handler = factory.createHandler(panel, new CommitContext());
      handlers.add(handler);
      RefreshableOnComponent option = handler.getAfterCheckinConfigurationPanel(dialogDisposable);
      if (option == null) continue;
      option.restoreState();
      optionsPanel.add(option.getComponent());
      options.add(option);
    }
    boolean ok = new DialogWrapper(project, true) {
      @Override
      protected JComponent createCenterPanel() {
        return optionsPanel;
      }
    }.showAndGet();
    // Nothing is committed and no beforeCheckin check runs here; on OK each handler hears
    // checkinSuccessful at once, whereas the platform asks every handler's beforeCheckin first and
    // reports success only after the commit.
    if (ok) {
      for (RefreshableOnComponent option : options) option.saveState();
      for (CheckinHandler handler : handlers) handler.checkinSuccessful();
    }
    Disposer.dispose(dialogDisposable);
    return ok ? 0 : 1;
  }

  /** Each attribute the tag's descriptor and the attribute providers offer: name, whether required (and missing), values offered. */
  private static int printAttributes(XmlTag tag) {
    XmlElementDescriptor descriptor = descriptor(tag);
    List<XmlAttributeDescriptor> attributes = new ArrayList<>(Arrays.asList(descriptor != null ? descriptor.getAttributesDescriptors(tag) : XmlAttributeDescriptor.EMPTY));
    for (XmlAttributeDescriptorsProvider provider : Host.<XmlAttributeDescriptorsProvider>getExtensions("com.intellij.xml.attributeDescriptorsProvider")) {
      attributes.addAll(Arrays.asList(provider.getAttributeDescriptors(tag)));
    }
    for (XmlAttributeDescriptor attribute : attributes) {
      String required = !attribute.isRequired() ? "" : tag.getAttribute(attribute.getName()) == null ? " (required, missing)" : " (required)";
      String values = attribute.isEnumerated() ? " = " + String.join(" ", attribute.getEnumeratedValues()) : "";
      System.out.println(attribute.getName() + required + values);
    }
    return 0;
  }

  /** The element that declares the tag: its file, range and text. */
  private static int printDeclaration(XmlTag tag) {
    XmlElementDescriptor descriptor = descriptor(tag);
    PsiElement declaration = descriptor == null ? null : descriptor.getDeclaration();
    if (declaration == null) {
      System.out.println("No declaration of " + tag.getName());
      return 1;
    }
    System.out.println(declaration.getContainingFile().getVirtualFile().getPath() + " " + declaration.getTextRange() + " " + declaration.getText());
    return 0;
  }

  /** Each range of the file that an injector fills with another language: language, range in the file, text. */
  private static int printInjections(PsiFile file) {
    MultiHostRegistrar registrar = new MultiHostRegistrar() {
      private Language myLanguage;

      @NotNull
      @Override
      public MultiHostRegistrar startInjecting(@NotNull Language language) {
        myLanguage = language;
        return this;
      }

      @NotNull
      @Override
      public MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host, @NotNull TextRange range) {
        // Prefix and suffix are ignored, so the printed text is only the host's own range; the
        // platform adds both around that range in the injected document.
        TextRange inFile = range.shiftRight(host.getTextRange().getStartOffset());
        System.out.println(myLanguage + " " + inFile + " " + file.getText().substring(inFile.getStartOffset(), inFile.getEndOffset()));
        return this;
      }

      @Override
      public void doneInjecting() {
      }
    };
    for (MultiHostInjector injector : Host.<MultiHostInjector>getExtensions("com.intellij.multiHostInjector")) {
      file.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          for (Class<? extends PsiElement> type : injector.elementsToInjectIn()) {
            if (type.isInstance(element)) injector.getLanguagesToInject(registrar, element);
          }
          super.visitElement(element);
        }
      });
    }
    return 0;
  }

  /** The descriptor the first element descriptor provider gives the tag. */
  @Nullable
  private static XmlElementDescriptor descriptor(XmlTag tag) {
    for (XmlElementDescriptorProvider provider : Host.<XmlElementDescriptorProvider>getExtensions("com.intellij.xml.elementDescriptorProvider")) {
      XmlElementDescriptor descriptor = provider.getDescriptor(tag);
      if (descriptor != null) return descriptor;
    }
    return null;
  }

  /** The innermost tag whose range holds the offset. */
  private static XmlTag tagAt(Project project, String path, String offset) {
    XmlTag tag = null;
    for (PsiElement element = psiFile(project, path); element != null; ) {
      PsiElement inner = null;
      for (PsiElement child : element.getChildren()) {
        TextRange range = child.getTextRange();
        if (child instanceof XmlTag && range.getStartOffset() <= Integer.parseInt(offset) && Integer.parseInt(offset) < range.getEndOffset()) inner = child;
      }
      if (inner != null) tag = (XmlTag)inner;
      element = inner;
    }
    if (tag == null) throw new IllegalArgumentException("No tag at " + path + ":" + offset);
    return tag;
  }

  private static PsiFile psiFile(Project project, String path) {
    VirtualFile file = file(project, path);
    if (file == null) throw new IllegalArgumentException("No file " + path);
    return PsiManager.getInstance(project).findFile(file);
  }

  /** A file given absolute or relative to the project folder; null if there is none. */
  @Nullable
  private static VirtualFile file(Project project, String path) {
    File file = new File(path).isAbsolute() ? new File(path) : new File(((HostProject)project).getDir(), path);
    return LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath());
  }

  private static File ioFile(Project project, String path) {
    return new File(path).isAbsolute() ? new File(path) : new File(((HostProject)project).getDir(), path);
  }

  /** The language of a file, by the extensions of the file types plugin.xml registers. */
  private static Language language(File file) {
    for (Host.Registration r : Host.registrations()) {
      // Only the extensions attribute is read; the platform also matches a file type by its
      // fileNames and patterns attributes.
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

  /** Prints the file as the language's formatter (lang.formatter) lays it out through the formatting engine. */
  private static int format(File file) throws IOException {
    String text = Files.readString(file.toPath());
    FormattingModelBuilder builder = Host.forLanguage("com.intellij.lang.formatter", language(file));
    if (builder == null) {
      System.err.println("No formatter for " + file);
      return 2;
    }
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", language(file));
    // These are default settings rather than the project's code style, which the platform formats
    // with.
    CodeStyleSettings settings = new CodeStyleSettings();
    FormattingModel model = builder.createModel(new ASTNode(definition.getFileNodeType(), text, 0, text.length(), true).getPsi(), settings);
    System.out.print(FormatterEngine.format(model, text, settings));
    return 0;
  }

  /** Prints the documentation that the language's documentation provider gives for the element at the offset. */
  private static int documentation(Project project, PsiFile file, int offset) {
    ASTNode leaf = file.getNode();
    while (leaf != null && leaf.getChildren().length > 0) {
      ASTNode inner = null;
      for (ASTNode child : leaf.getChildren()) if (child.getTextRange().getStartOffset() <= offset && offset < child.getTextRange().getEndOffset()) inner = child;
      leaf = inner;
    }
    DocumentationProviderEx provider = Host.forLanguage("com.intellij.lang.documentationProvider", file.getLanguage());
    String doc = null;
    if (provider != null && leaf != null) {
      Editor editor = EditorFactory.getInstance().createEditor(new Document(file.getText()), project);
      PsiElement element = provider.getCustomDocumentationElement(editor, file, leaf.getPsi());
      EditorFactory.getInstance().releaseEditor(editor);
      doc = element == null ? null : provider.generateDoc(element, leaf.getPsi());
    }
    System.out.println(doc != null ? doc : "No documentation at " + offset);
    return doc != null ? 0 : 1;
  }

  /** Prints the task options that each file watcher consumer accepting the file gives for it. */
  private static int watcherTasks(Project project, PsiFile file) {
    for (FileTypeBackgroundTaskConsumer consumer : Host.<FileTypeBackgroundTaskConsumer>getExtensions("com.intellij.plugins.watcher.consumer")) {
      if (!consumer.isAvailable(file.getVirtualFile())) continue;
      TaskOptions options = consumer.getOptionsTemplate();
      consumer.additionalConfiguration(project, file, options);
      System.out.println(consumer.getClass().getSimpleName() + ": " + options.getName() + " (" + options.getDescription() + ")\n  files: *." +
                         options.getFileExtension() + " in " + options.getScopeName() + "\n  program: " + options.getProgram() +
                         "\n  arguments: " + options.getArguments() + "\n  working dir: " + options.getWorkingDir() + "\n  output: " +
                         options.getOutput());
    }
    return 0;
  }

  /** The innermost element whose range holds the offset (a leaf, in a parsed file). */
  private static PsiElement elementAt(PsiFile file, int offset) {
    PsiElement element = file;
    for (boolean found = true; found; ) {
      found = false;
      for (PsiElement child : element.getChildren()) {
        TextRange range = child.getTextRange();
        if (!found && range != null && range.getStartOffset() <= offset && offset < range.getEndOffset()) {
          element = child;
          found = true;
        }
      }
    }
    return element;
  }

  /**
   * Basic completion at an offset, by the completion contributors of the file's language in plugin.xml order: each item that
   * matches the name typed before the offset; with an item's text, the file's text after choosing that item.
   */
  private static int complete(PsiFile file, int offset, @Nullable String choice) {
    // The position is taken from the file as it stands; the platform first inserts a dummy
    // identifier at the caret in a copy of the file and completes against that copy.
    PsiElement position = elementAt(file, offset - 1);
    int start = offset;
    while (start > position.getTextOffset() && (Character.isLetterOrDigit(file.getText().charAt(start - 1)) || "-_@".indexOf(file.getText().charAt(start - 1)) >= 0)) {
      start--;
    }
    List<LookupElement> items = new ArrayList<>();
    CompletionResultSet result = new CompletionResultSet(new PrefixMatcher(file.getText().substring(start, offset)), items::add);
    List<CompletionContributor> contributors = new ArrayList<>();
    for (Host.Registration r : Host.registrations()) {
      // Only registrations whose language attribute equals the file's language id count here,
      // taken in plugin.xml order; the platform also takes those for language any and for base
      // languages, and sorts them by their order attribute.
      if (r.key().equals("com.intellij.completion.contributor") && file.getLanguage().getID().equals(r.element().getAttributeValue("language"))) {
        contributors.add((CompletionContributor)Host.instance(r, file.getProject()));
      }
    }
    result.runContributors(contributors, new CompletionParameters(position, file, offset));
    for (LookupElement item : items) {
      if (choice == null) System.out.println(item);
      if (choice == null || !item.getLookupString().equals(choice)) continue;
      Document document = new Document(file.getText());
      document.deleteString(start, offset);
      document.insertString(start, choice);
      item.handleInsert(new InsertionContext(document, start + choice.length()));
      System.out.print(document.getText());
      return 0;
    }
    return choice == null ? 0 : 1;
  }

  /** Go to Symbol: the items each gotoSymbolContributor finds for the name among everything the host indexes. */
  private static int gotoSymbol(Project project, String name) {
    GlobalSearchScope projectScope = GlobalSearchScope.allScope(project);
    GlobalSearchScope scope = new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (projectScope.contains(file)) return true;
        for (IndexableSetContributor contributor : IndexableSetContributor.EP_NAME.getExtensions()) {
          if (contributor.getAdditionalRootsToIndex().contains(file)) return true;
        }
        return false;
      }
    };
    for (ChooseByNameContributorEx contributor : Host.<ChooseByNameContributorEx>getExtensions("com.intellij.gotoSymbolContributor")) {
      contributor.processElementsWithName(name, item -> {
        PsiElement element = (PsiElement)item;
        ItemPresentation presentation = item.getPresentation();
        System.out.println(presentation.getPresentableText() + " " + presentation.getLocationString() + ":" + element.getTextOffset());
        return true;
      }, new FindSymbolParameters(project, scope));
    }
    return 0;
  }

  /**
   * The references of the innermost element at the offset that has any: what each resolves to (file:offset and whether
   * through imports or by name only), or that it is unresolved, with its quick fixes.
   */
  private static int resolve(PsiFile file, int offset) {
    PsiElement element = elementAt(file, offset);
    while (element != null && element.getReferences().length == 0) element = element.getParent();
    if (element == null) {
      System.out.println("No reference at " + offset);
      return 1;
    }
    for (PsiReference reference : element.getReferences()) {
      ResolveResult[] results = reference instanceof PsiPolyVariantReference ? ((PsiPolyVariantReference)reference).multiResolve(false)
                                : reference.resolve() == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new PsiElementResolveResult(reference.resolve())};
      String text = reference instanceof FileReference ? ((FileReference)reference).getText() : element.getText();
      for (ResolveResult result : results) {
        PsiElement target = result.getElement();
        String where = target instanceof PsiFileSystemItem ? ((PsiFileSystemItem)target).getName()
                                                           : target.getContainingFile().getName() + ":" + target.getTextOffset();
        System.out.println(text + " -> " + where + (result.isValidResult() ? "" : " (by name only)"));
      }
      if (results.length == 0) {
        StringBuilder fixes = new StringBuilder();
        if (reference instanceof FileReference) for (LocalQuickFix fix : ((FileReference)reference).getQuickFixes()) fixes.append(", fix: ").append(fix.getName());
        System.out.println(text + " unresolved" + fixes);
      }
    }
    return 0;
  }

  /**
   * The problems in a file: those of the localInspection tools registered for its language, then the host's CSS checks of
   * each declaration through the css.elementDescriptorProvider of the file (an unknown property, a value it does not accept).
   */
  private static int inspect(PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    collect(file, elements);
    ProblemsHolder holder = new ProblemsHolder();
    for (Host.Registration r : Host.registrations()) {
      // Tools are chosen by exact language id and all of them run, whereas the platform also
      // applies tools for base languages or any language and skips those its inspection profile
      // disables.
      if (r.key().equals("com.intellij.localInspection") && file.getLanguage().getID().equals(r.element().getAttributeValue("language"))) {
        PsiElementVisitor visitor = ((LocalInspectionTool)Host.instance(r, file.getProject())).buildVisitor(holder, false, new LocalInspectionToolSession());
        for (PsiElement element : elements) element.accept(visitor);
      }
    }
    CssElementDescriptorProviderImpl provider = CssElementDescriptorProviderImpl.getProvider(file);
    for (PsiElement element : provider.isMyContext(file) ? elements : List.<PsiElement>of()) {
      if (!(element instanceof CssDeclaration) || element.getFirstChild() == null) continue;
      CssPropertyDescriptor property = provider.getPropertyDescriptor(element.getFirstChild().getText(), element);
      CssTermList value = PsiTreeUtil.getChildrenOfTypeAsList(element, CssTermList.class).stream().findFirst().orElse(null);
      if (property == null) holder.registerProblem(element.getFirstChild(), "Unknown property " + element.getFirstChild().getText());
      else if (value != null && !provider.getValueValidator().isValid(value, property.getValueDescriptor())) {
        holder.registerProblem(value, "Invalid value of " + property.getPropertyName());
      }
    }
    for (ProblemsHolder.Problem problem : holder.getResults()) {
      System.out.println(problem.element().getTextOffset() + " '" + problem.element().getText() + "' " + problem.description());
    }
    return 0;
  }

  private static void collect(PsiElement element, List<PsiElement> elements) {
    elements.add(element);
    for (PsiElement child : element.getChildren()) collect(child, elements);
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
      files[i] = file(project, args[i + 1]);
      if (files[i] == null) {
        System.err.println("No file " + args[i + 1]);
        return 2;
      }
    }
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    data.put(PlatformDataKeys.CONTEXT_COMPONENT.getName(), WindowManagerEx.getInstanceEx().findFrameFor(project).getComponent());
    data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), files);
    if (files.length > 0) data.put(CommonDataKeys.VIRTUAL_FILE.getName(), files[0]);
    if (!ActionManager.getInstance().performAction(action, DataContext.fromMap(data, null), "MainMenu", null)) {
      System.err.println("Action " + args[0] + " is disabled here");
      return 3;
    }
    return 0;
  }
}
