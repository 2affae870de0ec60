/*
 * Gives JSch the credentials and user interaction it needs for an SFTP session. Passwords and
 * passphrases are read straight from the transfer config. Both prompt methods answer true without
 * showing a dialog, so JSch goes on to read those stored values. Yes/no questions and server
 * messages are passed to the connection owner along with the stored title and an optional progress
 * indicator. Keyboard-interactive logins are answered only when there is a single hidden password
 * prompt. Equality and hashing use the two config objects only.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.WDBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SftpUserInfo implements UserInfo, UIKeyboardInteractive {

    private static final Logger LOG = Logger.getInstance(SftpUserInfo.class.getName());

    /**
     * Keyboard-interactive answers are read from this server config's transfer config, while
     * getPassword and getPassphrase read myConfig.
     */
    @NotNull private final WebServerConfig myServerConfig;
    @NotNull private final FileTransferConfig myConfig;
    @NotNull private final ConnectionOwner   myConnectionOwner;
    @NotNull private final String myTitle;
    /**
     * May be null; it is passed through to the connection owner as is.
     */
    @Nullable private final ProgressIndicator myProgressIndicator;

    public SftpUserInfo(@NotNull final FileTransferConfig config,
                        @NotNull final ConnectionOwner connectionOwner,
                        @NotNull final String title,
                        @NotNull WebServerConfig serverConfig,
                        @Nullable ProgressIndicator pi) {
        myConfig = config;
        myConnectionOwner = connectionOwner;
        myTitle = title;
        myServerConfig = serverConfig;
        myProgressIndicator = pi;
    }

    /**
     * Returned as stored, without the null-to-empty conversion that getPassword applies.
     */
    public String getPassphrase() {
        return myConfig.getPassphrase();
    }

    public String getPassword() {
        String password = myConfig.getPassword();
        // A null password becomes "", so JSch receives an empty string rather than null.
        return StringUtil.notNullize(password);
    }

    /**
     * Returning true tells JSch the password is available, and JSch then reads it through
     * getPassword. No dialog is involved.
     */
    public boolean promptPassword(final String message) {
        return true;
    }

    public boolean promptPassphrase(final String message) {
        return true;
    }

    public boolean promptYesNo(final String message) {
        return myConnectionOwner.promptYesNo(message, myTitle, myProgressIndicator);
    }

    public void showMessage(final String message) {
        // Once the mute flag is set, server messages are dropped before any dialog option is
        // built.
        if (myConfig.getAdvancedOptions().isMuteSftpMessages()) {
            return;
        }
        // The option reports that it is shown and can be hidden. When the user ticks it,
        // setToBeShown receives false and the mute flag on myConfig's advanced options becomes
        // true. The choice is not saved if the dialog is cancelled.
        DialogWrapper.DoNotAskOption askOption = new DialogWrapper.DoNotAskOption() {
            @Override
            public boolean isToBeShown() {
                return true;
            }

            @Override
            public void setToBeShown(boolean value, int exitCode) {
                myConfig.getAdvancedOptions().setMuteSftpMessages(!value);
            }

            @Override
            public boolean canBeHidden() {
                return true;
            }

            @Override
            public boolean shouldSaveOptionsOnCancel() {
                return false;
            }

            @NotNull
            public String getDoNotShowMessage() {
                return WDBundle.message("do.not.show.messages.from.this.server.can.be.changed.in.server.s.advanced.settings");
            }
        };
        myConnectionOwner.showMessage(myTitle, message, myServerConfig, myProgressIndicator, askOption);
    }

    @Override
    public String[] promptKeyboardInteractive(final String destination,
                                              final String name,
                                              final String instruction,
                                              final String[] prompt,
                                              final boolean[] echo) {
        // For example, a single prompt "Password: " with echo false is answered with the key
        // passphrase when key-pair auth is on, and with the password otherwise. echo[0] is read
        // only when exactly one prompt exists.
        if (prompt.length == 1 && StringUtil.containsIgnoreCase(prompt[0], "password") && !echo[0]) {
            return new String[]{myServerConfig.getFileTransferConfig().isUseKeyPair()
                                ? myServerConfig.getFileTransferConfig().getPassphrase()
                                : myServerConfig.getFileTransferConfig().getPassword()};
        }
        else {
            // Any other request is logged as a warning with every field quoted. The prompts are
            // joined into one bracketed list, or "[]" when there are none.
            StringBuilder msg = new StringBuilder("Unsupported keyboard interactive request: ");
            msg.append("destination=\"").append(destination).append("\", ");
            msg.append("name=\"").append(name).append("\", ");
            msg.append("instruction=\"").append(instruction).append("\", ");
            if (prompt.length > 0) {
                msg.append("prompt=[\"").append(StringUtil.join(prompt, "\",\"")).append("\"]");
            }
            else {
                msg.append("prompt=[]");
            }
            LOG.warn(msg.toString());
        }
        // A null answer tells JSch the interaction was cancelled, so authentication by this method
        // fails.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SftpUserInfo that = (SftpUserInfo)o;
        if (!myConfig.equals(that.myConfig)) return false;
        if (!myServerConfig.equals(that.myServerConfig)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, using the usual multiplier of 31, so
        // equal instances hash alike.
        int result = myServerConfig.hashCode();
        result = 31 * result + myConfig.hashCode();
        return result;
    }
}
