package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks through which a connection asks the user questions and ties its resources to an
 * owner's lifetime.
 */
public interface ConnectionOwner {
  boolean promptYesNo(@NotNull String question, @NotNull String title, @Nullable ProgressIndicator indicator);

  void showMessage(@NotNull String title, @NotNull String message, @Nullable WebServerConfig server,
                   @Nullable ProgressIndicator indicator, @Nullable DialogWrapper.DoNotAskOption dontShowAgain);

  @Nullable
  String getHash();

  /**
   * A null disposable is accepted.
   */
  void registerDisposable(@Nullable final Disposable disposable);

  @Nullable
  Project getProjectForDialogCreation();
  @Nullable
  Component getComponentForDialogCreation();
}
