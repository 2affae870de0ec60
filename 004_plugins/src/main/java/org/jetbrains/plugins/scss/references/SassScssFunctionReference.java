/*
 * Resolves a Sass/SCSS function call to its declarations. It looks the name up in the SCSS
 * functions index, splits the visible matches by whether their file is imported by the calling
 * file, and prefers the imported ones. When neither group has a match, it falls back to functions
 * provided by Sass extensions. The static resolveByName can be called with any context element,
 * not only from multiVariant resolution.
 */
package org.jetbrains.plugins.scss.references;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;

public class SassScssFunctionReference extends PsiPolyVariantReferenceBase<CssFunction> {

    public SassScssFunctionReference(CssFunction element) {
        super(element);
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // Calls outside a Sass/SCSS stylesheet never resolve, so plain CSS functions are left
        // alone.
        if (!(myElement.getContainingFile() instanceof SassScssStylesheetFile)) {
            return ResolveResult.EMPTY_ARRAY;
        }
        String functionName = myElement.getName();
        return resolveByName(functionName, myElement, incompleteCode);
    }

    public static ResolveResult[] resolveByName(@NotNull final String functionName, @NotNull final PsiElement context, boolean incompleteCode) {
        // The imported files are collected once, before the index walk, so each declaration costs
        // only a membership check.
        final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(context.getContainingFile(), context, false);
        final Collection<ResolveResult> resultResolvedWithImports = Lists.newLinkedList();
        final Collection<ResolveResult> resultResolvedByNameOnly = Lists.newLinkedList();

        GlobalSearchScope scope = SASSSCSSLangUtil.searchScopeWithSassStdlib(context);
        ScssFunctionsIndex.process(functionName, context.getProject(), scope, new Processor<SassScssFunctionDeclaration>() {
            @Override
            public boolean process(SassScssFunctionDeclaration declaration) {
                if (SASSSCSSLangUtil.isVisibleDeclaration(declaration, context)) {
                    // A declaration counts as a valid result only when its file is among the
                    // imports; other visible matches are still kept, but marked invalid.
                    final boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());
                    final PsiElementResolveResult resolveResult = new PsiElementResolveResult(declaration, validResult);
                    if (validResult) {
                        resultResolvedWithImports.add(resolveResult);
                    } else {
                        resultResolvedByNameOnly.add(resolveResult);
                    }
                }
                // Returning true keeps the index walk going, so every declaration with this name
                // is seen.
                return true;
            }
        });

        // Matches from imported files win; the name-only matches are used only when no imported
        // file declares the function.
        Collection<ResolveResult> result = resultResolvedWithImports;
        if (result.isEmpty()) {
            result = resultResolvedByNameOnly;
        } else if (!incompleteCode && result.size() > 1) {
            ResolveResult res = SASSSCSSLangUtil.filterOverridedResults(result, context);
            if (res != null) {
                return new ResolveResult[] {res};
            }
        }
        // This is reached only when both groups are empty, since a non-empty imported group is
        // never replaced by an empty one.
        if (result.isEmpty()) {
            Module module = ModuleUtilCore.findModuleForPsiElement(context);
            Collection<SassExtensionFunctionInfo> functions = SassExtension.findExtensionFunctionInfos(functionName, context, module);
            Set<PsiElement> psiFunctions = ContainerUtil.set();
            for (SassExtensionFunctionInfo function : functions) {
                PsiElement declaration = function.getFunctionDeclaration();
                if (declaration != null) {
                    psiFunctions.add(declaration);
                }
            }

            if (!psiFunctions.isEmpty()) {
                // Declarations come from a set, so two extensions pointing at the same element
                // give one result.
                return PsiElementResolveResult.createResults(psiFunctions);
            } else if (!functions.isEmpty()) {
                // Extension functions with no declaration element resolve to the call itself, so
                // the call still counts as resolved.
                return new ResolveResult[]{new PsiElementResolveResult(context)};
            }
        }
        return result.toArray(new ResolveResult[result.size()]);
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        // No completion variants are offered for function names.
        return ArrayUtil.EMPTY_OBJECT_ARRAY;
    }
}
