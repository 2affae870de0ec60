/*
 * Walks a JRuby parse tree and records, in the caller's map, every method defined inside a module
 * whose qualified path, or any prefix of it, appears in the caller's set. visitModuleNode pushes
 * the module's names onto a shared stack, visits the body, then pops them. The appropriateness
 * flag is recomputed from that stack each time a module is left. Class bodies are never entered,
 * and an exception raised while visiting a node yields null. Entries are keyed by normalized name,
 * so a later definition replaces an earlier one with the same key.
 */
package org.jetbrains.plugins.sass.extensions;

import com.google.common.base.Joiner;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jrubyparser.ast.ArgsNode;
import org.jrubyparser.ast.ClassNode;
import org.jrubyparser.ast.Colon2ConstNode;
import org.jrubyparser.ast.CommentNode;
import org.jrubyparser.ast.DefnNode;
import org.jrubyparser.ast.INameNode;
import org.jrubyparser.ast.ModuleNode;
import org.jrubyparser.ast.Node;
import org.jrubyparser.util.NoopVisitor;

class CollectExtensionFunctionVisitor extends NoopVisitor {
  private static final Joiner COMMENTS_JOINER = Joiner.on('\n');
  private static final Joiner ARGUMENTS_JOINER = Joiner.on(", ");

  private boolean myCurrentModuleIsAppropriate = false;
  private final Stack<String> myCurrentModules = new Stack<String>();

  private final Set<String> myAppropriateModules;
  private final Map<String, SassExtensionFunctionInfo> myResult;

  public CollectExtensionFunctionVisitor(@NotNull Set<String> appropriateModules, @NotNull Map<String, SassExtensionFunctionInfo> result) {
    myAppropriateModules = appropriateModules;
    myResult = result;
  }

  @Override
  public Object visitModuleNode(ModuleNode iVisited) {

    // Counts how many names this node pushed, so exactly that many are popped after the body is
    // visited.
    int moduleLevel = 0;

    Object cPath = iVisited.getCPath();

    if (cPath instanceof Colon2ConstNode) {

      // A qualified name is a chain read from the innermost name outward. For module A::B::C the
      // loop adds C, then B at index size-1, leaving the left node A for the INameNode branch
      // below, giving the stack order A, B, C.
      while (cPath instanceof Colon2ConstNode) {
        String moduleName = ((Colon2ConstNode)cPath).getName();
        addModuleToCurrent(moduleLevel, moduleName);
        moduleLevel++;
        cPath = ((Colon2ConstNode)cPath).getLeftNode();
      }
    }

    if (cPath instanceof INameNode) {
      String moduleName = ((INameNode)cPath).getName();
      addModuleToCurrent(moduleLevel, moduleName);
      moduleLevel++;
    }

    // If an enclosing module already qualified, the flag stays true for this nested module.
    if (!myCurrentModuleIsAppropriate) {
      myCurrentModuleIsAppropriate = isCurrentModuleAppropriate();
    }

    Object result = super.visitModuleNode(iVisited);

    // The empty check stops popping if the stack holds fewer names than this node counted.
    while (moduleLevel > 0 && !myCurrentModules.empty()) {
      myCurrentModules.pop();
      moduleLevel--;
    }

    // After popping, the flag reflects only the enclosing modules that are still open.
    myCurrentModuleIsAppropriate = isCurrentModuleAppropriate();

    return result;
  }

  private void addModuleToCurrent(int moduleLevel, String moduleName) {

    if (moduleLevel > 0) {
      // Inserting at size - moduleLevel places an outer name before the names this node already
      // added, so the stack reads outermost first.
      myCurrentModules.add(myCurrentModules.size() - moduleLevel, moduleName);
    }
    else {
      myCurrentModules.add(moduleName);
    }
  }

  @Override
  public Object visit(Node iVisited) {
    try {
      return super.visit(iVisited);
    }
    catch (Exception ignore) {
      return null;
    }
  }

  @Override
  public Object visitClassNode(ClassNode iVisited) {
    // Methods inside classes are never collected, even within an appropriate module.
    return null;
  }

  @Override
  public Object visitDefnNode(DefnNode iVisited) {
    if (isCurrentModuleAppropriate()) {
      ArgsNode argsNode = iVisited.getArgs();

      // The key is the normalized name, while the info keeps the raw name, the required parameter
      // names joined by ", ", text built from the preceding comments, and the source file path.
      myResult.put(SASSSCSSLangUtil.normalizeName(iVisited.getName()),
                   new SassExtensionFunctionInfo(iVisited.getName(),
                                                 ARGUMENTS_JOINER.join(argsNode.getNormativeParameterNameList(false)),
                                                 createDocumentationFromCommentNode(iVisited.getPreviousComments()),
                                                 iVisited.getPosition().getFile(), null));
    }

    return super.visitDefnNode(iVisited);
  }

  private boolean isCurrentModuleAppropriate() {
    final StringBuilder fullModulePath = new StringBuilder();

    // Each prefix is tested in turn. For the stack A, B, C it checks "A", "A::B" and "A::B::C", so
    // a module nested under a listed one also qualifies.
    for (String moduleName : myCurrentModules) {
      if (fullModulePath.length() > 0) {
        fullModulePath.append("::");
      }
      fullModulePath.append(moduleName);
      if (myAppropriateModules.contains(fullModulePath.toString())) {
        return true;
      }
    }

    return false;
  }

  private static String createDocumentationFromCommentNode(List<CommentNode> comments) {
    // Comments are reversed before joining. Each has one leading "#" removed and is trimmed, and
    // the lines are joined with newlines.
    return COMMENTS_JOINER.join(ContainerUtil.map(ContainerUtil.reverse(comments), new Function<CommentNode, String>() {
      @Override
      public String fun(CommentNode node) {
        return StringUtil.trimStart(node.getContent(), "#").trim();
      }
    }));
  }
}
