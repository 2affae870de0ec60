/*
 * Makes sure a server's login credentials are known before it is used, asking the user through a
 * login dialog when they are not. If the access type is not protocol based, or a password or
 * passphrase is already stored or specified, no dialog is shown. Concurrent callers for the same
 * server and modality share one dialog. The first caller registers a key in LOGIN_SERVERS and
 * shows the dialog. Later non-modal callers add their own AuthPair and wait on the map until the
 * dialog's callback copies the result into every pair and wakes them. Accepted credentials go into
 * the target's FileTransferConfig, and are also written to the stored server list if the user
 * chose to save them.
 */
package com.jetbrains.plugins.webDeployment.ui.auth;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.GuiUtils;
import com.intellij.util.Consumer;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.hash.HashMap;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthHelper {
  private static final Logger LOG = Logger.getInstance(AuthHelper.class.getName());

  /**
   * One caller's share of a dialog result; all three fields keep their defaults (null, null,
   * false) unless the dialog was closed with OK.
   */
  private static class AuthPair {
    public String username;
    public String password;
    public boolean savePassword;
  }

  /**
   * A present key means a dialog is open for that server and modality, and its list holds the
   * pairs of callers waiting on it; the map's own monitor guards it and is also used for wait and
   * notifyAll.
   */
  private static final Map<Pair<WebServerConfig, Boolean>, Collection<AuthPair>> LOGIN_SERVERS =
    new HashMap<Pair<WebServerConfig, Boolean>, Collection<AuthPair>>();

  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target, @NotNull final Component component) {
    return ensureAuthSpecified(target, ConnectionOwnerFactory.createConnectionOwner(component));
  }

  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target, @Nullable final Project project) {
    // The dialog is modal only on the event dispatch thread; a background caller gets a non-modal
    // dialog and blocks itself until it closes.
    final boolean modal = ApplicationManager.getApplication().isDispatchThread();
    return ensureAuthSpecified(target, new LoginDialogCreator() {
      @Override
      public LoginDialog createDialog() {
        return new LoginDialog(target, project, modal);
      }
    }, modal);
  }

  public static boolean ensureAuthSpecified(@NotNull final WebServerConfig target,
                                            @NotNull final ConnectionOwner connectionOwner) {
    final boolean modal = ApplicationManager.getApplication().isDispatchThread();
    return ensureAuthSpecified(target, new LoginDialogCreator() {
      @Override
      public LoginDialog createDialog() {
        return LoginDialog.createInstance(target, connectionOwner, modal);
      }
    }, modal);
  }

  private static boolean ensureAuthSpecified(final WebServerConfig target,
                                             final LoginDialogCreator dialogCreator,
                                             final boolean modal) {
    // Passing false to hasPassword accepts a Specified password as well as a Stored one, so
    // credentials typed earlier in the session are not asked for again.
    if (!target.getFileTransferConfig().getAccessType().isProtocolBased() || hasPassword(false, target.getFileTransferConfig())) {
      return true;
    }
    else {
      final AuthPair resultPair = new AuthPair();

      final Pair<WebServerConfig, Boolean> targetKey = Pair.create(target, modal);
      boolean needToShow;
      // Check and insert happen under one lock, so only the first caller for a key shows the
      // dialog.
      synchronized (LOGIN_SERVERS) {
        final Collection<AuthPair> refs = LOGIN_SERVERS.get(targetKey);
        if (refs == null) {
          needToShow = true;
          LOGIN_SERVERS.put(targetKey, new ArrayList<AuthPair>());
        }
        else {
          // another thread is already showing the dialog for this server: wait for its result
          LOG.assertTrue(!modal);
          needToShow = false;
          refs.add(resultPair);
          try {
            Collection<AuthPair> pairs;
            // AuthPair does not override equals, so contains tests this exact pair; the loop ends
            // once the callback has removed the entry, and it also covers wake-ups that happen
            // before that.
            while ((pairs = LOGIN_SERVERS.get(targetKey)) != null && pairs.contains(resultPair)) {
              //noinspection WaitWhileNotSynced
              LOGIN_SERVERS.wait();
            }
          }
          catch (InterruptedException e) {
            // ignore
          }
        }
      }

      if (needToShow) {
        // On the non-modal path this semaphore is what blocks the caller until OK or Cancel,
        // because the dialog returns from show at once.
        final Semaphore done = new Semaphore();
        Runnable runnable = new Runnable() {
          public void run() {
            final LoginDialog loginDialog = dialogCreator.createDialog();
            AsyncResult<Boolean> result = loginDialog.showAndGetResult();

            // The callback also runs on Cancel, with ok false; the pair then stays empty, which
            // both the waiters and the final check treat as failure.
            result.doWhenDone(new Consumer<Boolean>() {
              public void consume(Boolean ok) {
                if (ok) {
                  resultPair.username = loginDialog.getUsername();
                  resultPair.password = loginDialog.getPassword();
                  resultPair.savePassword = loginDialog.isSavePassword();
                }
                if (ok) {
                  if (loginDialog.isSavePassword()) {
                    // Saving is done later on the event thread and finds the stored server by id.
                    // If no stored server has that id, nothing is saved and no change event is
                    // published.
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                      public void run() {
                        List<WebServerConfig> serversList = WebServersConfigManager.getInstance().getServers(false);
                        WebServerConfig[] servers = serversList.toArray(new WebServerConfig[serversList.size()]);
                        boolean found = false;
                        String id = target.getId();
                        for (WebServerConfig server : servers) {
                          if (id.equals(server.getId())) {
                            FileTransferConfig config = server.getFileTransferConfig();
                            config.setUserName(resultPair.username);
                            if (config.isUseKeyPair()) {
                              config.setPassphrase(resultPair.password, false);
                              config.setStorePassphrase(true);
                            } else {
                              config.setPassword(resultPair.password, false);
                              config.setStorePassword(true);
                            }
                            found = true;
                            break;
                          }
                        }
                        if (found) {
                          WebServersConfigManager.getInstance().setServers(Arrays.asList(servers));
                          ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG)
                            .deploymentConfigChanged();
                        }
                      }
                    });
                  }
                }
                // This runs on OK and on Cancel alike, so waiters are never left blocked. Removing
                // the key ends this round, each waiting pair gets the same values, and notifyAll
                // lets them leave their wait loops.
                synchronized (LOGIN_SERVERS) {
                  for (AuthPair pair : LOGIN_SERVERS.remove(targetKey)) {
                    pair.username = resultPair.username;
                    pair.password = resultPair.password;
                    pair.savePassword = resultPair.savePassword;
                  }
                  LOGIN_SERVERS.notifyAll();
                }
                if (!modal) {
                  done.up();
                }
              }
            });
          }
        };
        // The permit is taken before the dialog is shown and is released only by the callback, so
        // waitFor below blocks until the user closes the dialog.
        if (!modal) {
          done.down();

          try {
            GuiUtils.invokeAndWait(runnable);
          }
          catch (InvocationTargetException e) {
            LOG.error(e.getTargetException());
          }
          catch (InterruptedException e) {
            // ignore
          }

          done.waitFor();
        }
        else {
          // The caller is already on the event thread, so the runnable is run directly and the
          // modal show blocks until the dialog is closed.
          runnable.run();
        }
      }

      // Both fields are non-null only after OK, whether from this caller's dialog or one it waited
      // on. The credentials are then copied into the target's own config, keeping the save choice.
      if (resultPair.username != null && resultPair.password != null) {
        final FileTransferConfig config = target.getFileTransferConfig();
        config.setUserName(resultPair.username);
        if (config.isUseKeyPair()) {
          config.setPassphrase(resultPair.password, true);
          config.setStorePassphrase(resultPair.savePassword);
        } else {
          config.setPassword(resultPair.password, true);
          config.setStorePassword(resultPair.savePassword);
        }
        return true;
      }
      return false;
    }
  }

  /**
   * Anonymous access always counts as having a password. storedOnly narrows the accepted states to
   * Store alone; for example, a password in state Specified gives true with false and false with
   * true.
   */
  public static boolean hasPassword(boolean storedOnly, FileTransferConfig fileTransferConfig) {
    if (fileTransferConfig.isAnonymous()) {
      return true;
    } else {
      EnumSet<FileTransferConfig.PasswordState> allowedStates = storedOnly ?
        EnumSet.of(FileTransferConfig.PasswordState.Store) :
        EnumSet.of(FileTransferConfig.PasswordState.Store, FileTransferConfig.PasswordState.Specified);
      // For key-pair auth, a missing passphrase only matters if the key is encrypted; an
      // unencrypted key gives true. A key that fails to load is logged and gives false.
      if (fileTransferConfig.isUseKeyPair()) {
        try {
          // the key file is only read when the passphrase state is not sufficient
          if (!allowedStates.contains(fileTransferConfig.getPassphraseState())
              && KeyPair.load(new JSch(), fileTransferConfig.getPrivateKeyFile()).isEncrypted()) {
            return false;
          } else {
            return true;
          }
        }
        catch (JSchException e) {
          LOG.error(e);
          return false;
        }
      } else if (allowedStates.contains(fileTransferConfig.getPasswordState())) {
        return true;
      } else {
        return false;
      }
    }
  }
}
