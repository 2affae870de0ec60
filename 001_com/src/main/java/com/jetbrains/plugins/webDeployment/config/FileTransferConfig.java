/*
 * Holds the connection settings for one file transfer server: access type, credentials, root or
 * mounted folder, FTPS mode and advanced options. The xmlb serializer reads the annotated getters.
 * Transient getters expose raw values, while the "serialized" getters encode them or leave them
 * out. Host, user, key and secret values live in a credentials holder that the plain getters
 * forward to. Password and passphrase each carry a PasswordState, and only the Store state makes
 * an encoded value appear in the saved XML. All validation runs through validateUi, with a fast
 * mode that never touches the file system and a slow mode that checks the mounted folder under a
 * timeout.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.PasswordUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.TimeoutException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.plugins.webDeployment.WDBundle.message;

@SuppressWarnings({"NullableProblems"})
@Tag("fileTransfer")
public class FileTransferConfig implements Cloneable {
  @NonNls public static final String FILE_TRANSFER_TAG = "fileTransfer";

  @NonNls public static final String ROOT_FOLDER_ATTRIBUTE = "rootFolder";

  @NonNls public static final String ANONYMOUS = "anonymous";
  @NonNls public static final String ANONYMOUS_EMAIL = "user@example.com";

  public static final int FTPS_EXPLICIT_PORT = 21;
  public static final int FTPS_IMPLICIT_PORT = 990;

  public enum PasswordState {
    Unspecified,
    Specified,
    Store
  }

  public enum Origin {
    Unchanged,
    ForceRoot,
    Default
  }

  private static final Logger LOG = Logger.getInstance(FileTransferConfig.class.getName());

  // Owns host, port, user name, password, passphrase, key files and the anonymous and key-pair
  // flags; equals and hashCode read them back through the forwarding getters.
  private RemoteCredentialsVerifiableHolder myCredentials;

  private AccessType myAccessType = AccessType.FTP;

  private PasswordState myPasswordState;

  private PasswordState myPassphraseState;

  private AdvancedOptionsConfig myAdvancedOptions = new AdvancedOptionsConfig();

  // This relies on myAccessType being declared and initialised above it, so the default root comes
  // from FTP. Changing the access type later does not update this value.
  private String myRootFolder = myAccessType.getDefaultRootFolder();
  private String myMountedFolder;
  private boolean myFtpsExplicit;

  public FileTransferConfig() {
    myCredentials = new RemoteCredentialsVerifiableHolder();
    myMountedFolder = null;
    myPasswordState = PasswordState.Unspecified;
    myPassphraseState = PasswordState.Unspecified;
    myFtpsExplicit = true;
  }

  // The legacy "protocol" attribute is never written because the getter returns null. When it is
  // read, the value is sent through setSerializedAccessType.
  @Attribute("protocol")
  public String getSerializedProtocol() {
    return null;
  }

  public void setSerializedProtocol(String protocol) {
    setSerializedAccessType(protocol);
  }

  @Attribute("accessType")
  public String getSerializedAccessType() {
    return myAccessType.name();
  }

  // An unknown name falls back to FTP instead of failing the load.
  public void setSerializedAccessType(String accessType) {
    try {
      myAccessType = AccessType.valueOf(accessType);
    }
    catch (IllegalArgumentException e) {
      myAccessType = AccessType.FTP;
    }
  }

  @Transient
  public AccessType getAccessType() {
    return myAccessType;
  }

  public void setAccessType(AccessType accessType) {
    myAccessType = accessType;
  }

  @Transient
  public RemoteCredentialsVerifiableHolder getCredentials() {
    return myCredentials;
  }

  @Attribute("host")
  public String getHost() {
    return myCredentials.getHost();
  }

  public void setHost(String host) {
    myCredentials.setHost(host);
  }

  @Attribute("port")
  public int getPort() {
    return myCredentials.getPort();
  }

  public void setPort(int port) {
    this.myCredentials.setPort(port);
  }

  @Transient
  public String getUserName() {
    return myCredentials.getUserName();
  }

  public void setUserName(String userName) {
    myCredentials.setUserName(userName);
  }

  // An anonymous config leaves the user name out of the saved XML.
  @Attribute("username")
  @Nullable
  public String getSerializedUserName() {
    if (isAnonymous()) return null;
    return getUserName();
  }

  public void setSerializedUserName(String userName) {
    setUserName(userName);
  }

  @Transient
  public String getPassword() {
    return myCredentials.getPassword();
  }

  // This always replaces the state, so a Store state set earlier drops to Specified or
  // Unspecified; call setStorePassword after this to persist the value. With force, even an empty
  // password counts as Specified, but null then fails the assertion.
  public void setPassword(String password, boolean force) {
    myCredentials.setPassword(password);
    if (force || StringUtil.isNotEmpty(password)) {
      LOG.assertTrue(password != null);
      myPasswordState = PasswordState.Specified;
    }
    else {
      myPasswordState = PasswordState.Unspecified;
    }
  }

  // A value is written only in the Store state and never for anonymous configs, and it goes
  // through PasswordUtil encoding rather than as plain text.
  @Attribute("password")
  @Nullable
  public String getSerializedPassword() {
    if (isAnonymous()) return null;
    if (myPasswordState == PasswordState.Store) {
      final String password = getPassword();
      LOG.assertTrue(password != null);
      return PasswordUtil.encodePassword(password);
    }
    return null;
  }

  // Any saved value means the user chose to store it, so loading it sets Store. A missing
  // attribute clears the password and sets Unspecified.
  public void setSerializedPassword(String serializedPassword) {
    final String password;
    if (serializedPassword != null) {
      password = PasswordUtil.decodePassword(serializedPassword);
      myPasswordState = PasswordState.Store;
    }
    else {
      password = null;
      myPasswordState = PasswordState.Unspecified;
    }
    myCredentials.setPassword(password);
  }

  // Passing false leaves the current state alone, so it never downgrades Store.
  public void setStorePassword(boolean storePassword) {
    if (storePassword) {
      myPasswordState = PasswordState.Store;
    }
  }

  public void setStorePassphrase(boolean storePassphrase) {
    if (storePassphrase) {
      myPassphraseState = PasswordState.Store;
    }
  }

  @Attribute("anonymous")
  public boolean isAnonymous() {
    return myCredentials.isAnonymous();
  }

  public void setAnonymous(boolean anonymous) {
    myCredentials.setAnonymous(anonymous);
  }

  @Attribute("privateKey")
  public String getPrivateKeyFile() {
    return myCredentials.getPrivateKeyFile();
  }

  public void setPrivateKeyFile(String privateKeyFile) {
    myCredentials.setPrivateKeyFile(privateKeyFile);
  }

  @Attribute("knownHosts")
  public String getKnownHostsFile() {
    return myCredentials.getKnownHostsFile();
  }

  public void setKnownHostsFile(String knownHostsFile) {
    myCredentials.setKnownHostsFile(knownHostsFile);
  }

  @Transient
  public String getPassphrase() {
    return myCredentials.getPassphrase();
  }

  // Follows the same state rules as setPassword, including the ordering with setStorePassphrase.
  public void setPassphrase(String passphrase, boolean force) {
    myCredentials.setPassphrase(passphrase);
    if (force || StringUtil.isNotEmpty(passphrase)) {
      LOG.assertTrue(passphrase != null);
      myPassphraseState = PasswordState.Specified;
    }
    else {
      myPassphraseState = PasswordState.Unspecified;
    }
  }

  // Unlike the password, the passphrase is written even when the config is anonymous.
  @Attribute("passphrase")
  @Nullable
  public String getSerializedPassphrase() {
    if (myPassphraseState == PasswordState.Store) {
      final String passphrase = myCredentials.getPassphrase();
      LOG.assertTrue(passphrase != null);
      return PasswordUtil.encodePassword(passphrase);
    }
    return null;
  }

  public void setSerializedPassphrase(String serializedPassphrase) {
    final String passphrase;
    if (serializedPassphrase != null) {
      passphrase = PasswordUtil.decodePassword(serializedPassphrase);
      myPassphraseState = PasswordState.Store;
    }
    else {
      passphrase = null;
      myPassphraseState = PasswordState.Unspecified;
    }
    myCredentials.setPassphrase(passphrase);
  }

  @Attribute("keyPair")
  public boolean isUseKeyPair() {
    return myCredentials.isUseKeyPair();
  }

  public void setUseKeyPair(boolean useKeyPair) {
    myCredentials.setUseKeyPair(useKeyPair);
  }

  @Tag("advancedOptions")
  public AdvancedOptionsConfig getAdvancedOptions() {
    return myAdvancedOptions;
  }

  public void setAdvancedOptions(AdvancedOptionsConfig advancedOptions) {
    myAdvancedOptions = advancedOptions;
  }

  @Attribute(ROOT_FOLDER_ATTRIBUTE)
  public String getRootFolder() {
    return myRootFolder;
  }

  public void setRootFolder(String rootFolder) {
    myRootFolder = rootFolder;
  }

  @Attribute("mountedRoot")
  public String getMountedFolder() {
    return myMountedFolder;
  }

  public void setMountedFolder(String mountedFolder) {
    myMountedFolder = mountedFolder;
  }

  @Attribute("explicitFtps")
  public boolean isFtpsExplicit() {
    return myFtpsExplicit;
  }

  public void setFtpsExplicit(boolean value) {
    myFtpsExplicit = value;
  }

  // The advanced options and credentials are copied as well, so editing a clone does not change
  // the original. The other fields are strings, enums and booleans.
  @Override
  protected FileTransferConfig clone() {
    try {
      FileTransferConfig clone = (FileTransferConfig)super.clone();
      clone.setAdvancedOptions(myAdvancedOptions.clone());
      clone.myCredentials = myCredentials.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  // Skips the root folder check, so a config with a blank or relative root can still connect.
  public boolean canConnect() {
    return validateFast(false) == null;
  }

  @Nullable
  public String validateSlow(long timeout) throws TimeoutException {
    return validateSlow(true, timeout);
  }

  // Note that the argument order here is the reverse of the private overload it calls.
  @Nullable
  public String validateSlow(long timeout, boolean checkRootFolder) throws TimeoutException {
    return validateSlow(checkRootFolder, timeout);
  }

  @Nullable
  public String validateFast() {
    return validateFast(true);
  }

  @Nullable
  public ErrorMessageAndField validateUiFast() {
    return validateUiFast(true);
  }

  @Nullable
  public String validateFast(boolean checkRootFolder) {
    final ErrorMessageAndField error = validateUiFast(checkRootFolder);
    return error == null ? null : error.getFirst();
  }

  // The fast mode passes timeout -1 and never reaches runWithTimeout, so a TimeoutException is not
  // expected. If one occurs it is logged and reported as no error.
  @Nullable
  private ErrorMessageAndField validateUiFast(boolean checkRootFolder) {
    try {
      return validateUi(checkRootFolder, -1, true);
    }
    catch (TimeoutException e) {
      LOG.error(e);
      return null;
    }
  }

  private String validateSlow(boolean checkRootFolder, long timeout) throws TimeoutException {
    final ErrorMessageAndField error = validateUi(checkRootFolder, timeout, false);
    return error == null ? null : error.getFirst();
  }

  // The checks run in order. LOCAL always passes, and MOUNT checks only the folder and gives no
  // field. Other types verify credentials first, with SFTP-specific rules, and then, if requested,
  // the root must be non-blank and start with "/". For example "www" is rejected and "/var/www"
  // passes.
  @Nullable
  private ErrorMessageAndField validateUi(boolean checkRootFolder, long timeout, boolean fast) throws TimeoutException {
    if (myAccessType == AccessType.LOCAL) return null;
    if (myAccessType == AccessType.MOUNT) {
      final String message = validateMountFolder(timeout, fast);
      return message == null ? null : new ErrorMessageAndField(message, null);
    }
    final ErrorMessageAndField credentialsResult = myCredentials.verify(myAccessType == AccessType.SFTP, myAccessType.getTitle());
    if (credentialsResult != null) {
      return credentialsResult;
    }
    if (checkRootFolder) {
      if (StringUtil.isEmptyOrSpaces(myRootFolder)) {
        return new ErrorMessageAndField(message("root.path.empty"), null);
      }
      if (!myRootFolder.startsWith("/")) {
        return new ErrorMessageAndField(message("root.path.invalid"), null);
      }
    }
    return null;
  }

  // On Windows a bare drive such as "D:" becomes "D:\" so it means the drive root, while UNC paths
  // like "\\srv\x" and a lone "\" are rejected. Fast mode stops after these string checks. Slow
  // mode also requires an absolute path whose canonical form is an existing directory, computed
  // within the timeout.
  @Nullable
  private String validateMountFolder(long timeout, boolean fast) throws TimeoutException {
    String path = myMountedFolder;
    if (StringUtil.isEmpty(path)) return message("mounted.folder.is.empty");
    if (SystemInfo.isWindows && path.length() == 2 && Character.isLetter(path.charAt(0)) && ':' == path.charAt(1)) path += "\\";
    if (SystemInfo.isWindows && path.startsWith("\\\\")) {
      return message("unc.path.not.supported", path);
    }
    if (path.equals("\\")) {
      return message("mounted.folder.not.found", FileUtil.toSystemDependentName(path));
    }
    if (!fast) {
      final String finalPath = path;
      return Util.runWithTimeout(timeout, new Computable<String>() {
        @Override
        public String compute() {
          File file = new File(finalPath);
          if (!file.isAbsolute()) {
            return message("mounted.folder.is.not.absolute");
          }
          try {
            if (file.getCanonicalFile().isDirectory()) return null;
            return message("mounted.folder.not.found", FileUtil.toSystemDependentName(finalPath));
          }
          catch (IOException e) {
            return message("mounted.folder.invalid", FileUtil.toSystemDependentName(finalPath), e.getMessage());
          }
        }
      });
    }
    return null;
  }

  @Nullable
  public String getNonBlockingWarnings() {
    {
      // Warns when the port matches the other FTPS mode's standard port: explicit mode on 990 or
      // implicit mode on 21. The warning is only advisory and does not fail validation.
      if (myAccessType == AccessType.FTPS && (myFtpsExplicit ? getPort() == FTPS_IMPLICIT_PORT : getPort() == FTPS_EXPLICIT_PORT)) {
        return message("ftps.wrong.port.warning.message");
      }
    }
    return null;
  }

  public PasswordState getPasswordState() {
    return myPasswordState;
  }

  public PasswordState getPassphraseState() {
    return myPassphraseState;
  }

  // The password and passphrase states and the FTPS mode are not compared, so configs that differ
  // only in those count as equal. hashCode covers the same set of fields, apart from the password
  // state.
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FileTransferConfig that = (FileTransferConfig)o;

    if (isAnonymous() != that.isAnonymous()) return false;
    if (getPort() != that.getPort()) return false;
    if (isUseKeyPair() != that.isUseKeyPair()) return false;
    if (myAdvancedOptions != null ? !myAdvancedOptions.equals(that.myAdvancedOptions) : that.myAdvancedOptions != null) return false;
    if (getHost() != null ? !getHost().equals(that.getHost()) : that.getHost() != null) return false;
    if (getKnownHostsFile() != null ? !getKnownHostsFile().equals(that.getKnownHostsFile()) : that.getKnownHostsFile() != null)
      return false;
    if (getPassphrase() != null ? !getPassphrase().equals(that.getPassphrase()) : that.getPassphrase() != null) return false;
    if (myPassphraseState != that.myPassphraseState) return false;
    if (getPassword() != null ? !getPassword().equals(that.getPassword()) : that.getPassword() != null) return false;
    if (getPrivateKeyFile() != null ? !getPrivateKeyFile().equals(that.getPrivateKeyFile()) : that.getPrivateKeyFile() != null)
      return false;
    if (myAccessType != that.myAccessType) return false;
    if (myRootFolder != null ? !myRootFolder.equals(that.myRootFolder) : that.myRootFolder != null) return false;
    if (getUserName() != null ? !getUserName().equals(that.getUserName()) : that.getUserName() != null) return false;
    if (myMountedFolder != null ? !myMountedFolder.equals(that.myMountedFolder) : that.myMountedFolder != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myAccessType != null ? myAccessType.hashCode() : 0;
    result = 31 * result + (getHost() != null ? getHost().hashCode() : 0);
    result = 31 * result + getPort();
    result = 31 * result + (getUserName() != null ? getUserName().hashCode() : 0);
    result = 31 * result + (getPassword() != null ? getPassword().hashCode() : 0);
    result = 31 * result + (isAnonymous() ? 1 : 0);
    result = 31 * result + (getPrivateKeyFile() != null ? getPrivateKeyFile().hashCode() : 0);
    result = 31 * result + (getKnownHostsFile() != null ? getKnownHostsFile().hashCode() : 0);
    result = 31 * result + (getPassphrase() != null ? getPassphrase().hashCode() : 0);
    result = 31 * result + (myPassphraseState != null ? myPassphraseState.hashCode() : 0);
    result = 31 * result + (isUseKeyPair() ? 1 : 0);
    result = 31 * result + (myAdvancedOptions != null ? myAdvancedOptions.hashCode() : 0);
    result = 31 * result + (myRootFolder != null ? myRootFolder.hashCode() : 0);
    result = 31 * result + (myMountedFolder != null ? myMountedFolder.hashCode() : 0);
    return result;
  }
  public String getDisplayName() {
    if (myAccessType.isProtocolBased()) {
      if (StringUtil.isEmpty(getHost())) {
        return message("host.undefined");
      }
      return MessageFormat.format("{0}://{1}:{2}", myAccessType.getScheme(), getHost(), String.valueOf(getPort()));
    }
    else {
      return message("accessType.mount.title");
    }
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  public Icon getIcon() {
    return myAccessType.getIcon();
  }

  public String getRootUri() {
    if (getAccessType().isProtocolBased()) {
      return getAccessType().getScheme() + ":" + "//" + getHost() + ":" + String.valueOf(getPort()) + "/";
    }
    String scheme = "file://";
    String localPath = FileUtil.toSystemIndependentName(getMountedFolder());
    if (SystemInfo.isWindows && localPath.length() >= 2
        && Character.isLetter(localPath.charAt(0)) && ':' == localPath.charAt(1)) {
      scheme += "/" + localPath.substring(0, 2) + "/";
      localPath = StringUtil.trimStart(localPath.substring(2), "/");
    }
    // Absolute path on non-windows will start with / so we get file:///
    return scheme + localPath;
  }
}
