/*
 * Checks remote connection settings in a fixed order (host, port, user name, then an optional
 * private key file) and returns the first problem as a message paired with a field tag, or null
 * when all checks pass. The host is parsed as a URI, falling back to a form with an ftp scheme
 * prefixed. Only ftp, sftp or ftps URIs with a parsed host are accepted. Key files must exist and
 * be readable, and JSch must then load them. clone returns the superclass copy cast to this type.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.Nullable;

public class RemoteCredentialsVerifiableHolder extends RemoteCredentialsHolder implements Cloneable {

    private static final Logger LOG = Logger.getInstance(RemoteCredentialsVerifiableHolder.class.getName());


    /**
     * When checkKeyFile is false, or key-pair auth is off, the key checks are skipped entirely.
     * accessTypeName is inserted only into the host and port messages. The field tag tells the
     * caller which input the message refers to.
     */
    @Nullable
    public ErrorMessageAndField verify(final boolean checkKeyFile, final String accessTypeName) {

        String host = getHost();
        if (StringUtil.isEmpty(host)) {
            return new ErrorMessageAndField(WDBundle.message("host.is.empty", accessTypeName), "HOST");
        }

        host = host.replaceAll("_", "a"); // underscores would otherwise keep the host from being parsed as a URI

        // The replaced host is a local copy used only for parsing; the stored host is not changed.
        URI uri;
        if (!host.startsWith("[")) {
            uri = tryURI(host);
            uri = (uri != null && (uri.getScheme() != null))
                    ? uri
                    : tryURI("ftp://" + host);
        }
        else {
            // ipv6 literal in form [::]
            uri = tryURI("ftp://" + host);

            uri = (uri != null && (uri.getScheme() != null))
                    ? uri
                    : tryURI(host);
        }

        // A different scheme such as http fails here. So does an authority that Java parses as
        // registry-based, where getHost returns null.
        if (uri == null || uri.getHost() == null || !("ftp".equalsIgnoreCase(uri.getScheme()) ||
                "sftp".equalsIgnoreCase(uri.getScheme()) ||
                "ftps".equalsIgnoreCase(uri.getScheme()))) {

            if (host.contains(":")) {
                // only digits, colons and brackets: looks like an IPv6 address
                boolean isIPv6Address = true;
                // For example, "2001::1" passes as digits and colons and gets the IPv6 hint. Any
                // letter, including the hex digits a to f or an 'a' produced by the underscore
                // replacement, falls through to the generic invalid-host message.
                for (int i = 0; i < host.length(); i++) {
                    char c = host.charAt(i);
                    if (!((c >= '0' && c <= '9') ||
                          (c == ':') ||
                          (c == '[') ||
                          (c == ']'))) {
                        isIPv6Address = false;
                        break;
                    }
                }
                if (isIPv6Address) {
                    return new ErrorMessageAndField(WDBundle.message("host.is.invalid.try.ip6", accessTypeName), "HOST");
                }
            }
            return new ErrorMessageAndField(WDBundle.message("host.is.invalid", accessTypeName), "HOST");
        }

        int port = getPort();
        // Only zero or negative ports are rejected; no upper bound is checked here.
        if (port <= 0) {
            return new ErrorMessageAndField(WDBundle.message("port.is.invalid", accessTypeName), "PORT");
        }

        // Anonymous access is the one case where an empty user name is allowed.
        if (!isAnonymous() && StringUtil.isEmpty(getUserName())) {
            return new ErrorMessageAndField(WDBundle.message("username.is.empty"), "USERNAME");
        }

        if (checkKeyFile && isUseKeyPair()) {
            String keyPair = getPrivateKeyFile();

            if (StringUtil.isEmpty(keyPair)) {
                return new ErrorMessageAndField(WDBundle.message("private.key.empty"), "PRIVATE_KEY_FILE");
            }

            File privateKeyFile = new File(keyPair);

            // Directories and unreadable paths are rejected here, before JSch ever opens the file.
            if (!privateKeyFile.isFile() || !privateKeyFile.canRead()) {
                return new ErrorMessageAndField(WDBundle.message("private.key.file.not.found", keyPair), "PRIVATE_KEY_FILE");
            }

            try {
                // A null result from KeyPair.load and a thrown JSchException are both reported
                // against the key file field.
                if (KeyPair.load(new JSch(), keyPair) == null) {
                    return new ErrorMessageAndField(WDBundle.message("invalid.keypair", keyPair), "PRIVATE_KEY_FILE");
                }
            }
            catch (JSchException e) {
                String msg = e.getMessage();
                // A blank exception message falls back to the plain invalid-key text; otherwise
                // the trimmed message is appended.
                if (StringUtil.isEmptyOrSpaces(msg)) {
                    return new ErrorMessageAndField(WDBundle.message("invalid.keypair", keyPair), "PRIVATE_KEY_FILE");
                }
                else {
                    return new ErrorMessageAndField(WDBundle.message("invalid.keypair.massage", keyPair, msg.trim()), "PRIVATE_KEY_FILE");
                }
            }
        }

        return null;
    }


    /**
     * Returns null instead of throwing on bad syntax and logs only at info level, so verify can
     * chain fallback parses with a simple null check.
     */
    private static URI tryURI(String s) {
        URI uri = null;
        try {
            uri = new URI(s);
        }
        catch (URISyntaxException e) {
            LOG.info("Invalid URI " + s + ": " + e.getMessage());
        }
        return uri;
    }


    /**
     * The override narrows the return type so callers need no cast. A CloneNotSupportedException
     * yields null.
     */
    @Override
    protected RemoteCredentialsVerifiableHolder clone() {
        try {
            return (RemoteCredentialsVerifiableHolder)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
