/*
 * Makes the client's HTTP calls to the license service. executeRpc builds a URL under "/rpc/" plus
 * the action name from a request's bean properties, sending each one as a URL-encoded query
 * parameter or, when the property names a header, as a request header. It then reads the reply as
 * a signature line followed by a data line, verifies it with a public key, unmarshals it with
 * ResponseMarshaller and checks the salt. The login request instead posts form fields to the
 * authorization URL and reads the status code. Every connection goes through openReader, which
 * retries through a detected proxy, and HTTPS uses the TLS context set up once in the static
 * initializer.
 */
package com.jetbrains.licenseService.util;

import com.jetbrains.licenseService.requests.AbstractRequest;
import com.jetbrains.licenseService.requests.ObtainUserIdRequest;
import com.jetbrains.licenseService.responses.AbstractResponse;
import com.jetbrains.licenseService.responses.ObtainUserIdResponse;
import com.jetbrains.licenseService.responses.ResponseCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RpcUtil {
  /**
   * Applied separately to both connecting and reading, so one call can take up to about 30 seconds
   * before timing out.
   */
  private static final int TIMEOUT_MILLIS = 15 * 1000;

  /**
   * actionName already forms the URL path, and class comes from getClass, so neither is sent as a
   * parameter.
   */
  private static Set<String> IGNORED_ACTION_PROPERTIES = new HashSet<String>(Arrays.asList("actionName", "class"));
  private static SSLSocketFactory CLIENT_SOCKET_FACTORY;
  private static SSLContext CLIENT_SSL_CONTEXT;

  /**
   * Recorded instead of thrown so the class still loads. HTTPS connections then fail with an
   * IOException that wraps it, plain HTTP is unaffected, and getClientSSLContext returns null.
   */
  private static GeneralSecurityException SSL_INIT_ERROR;

  static {
    try {
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[]{
        new LicenseServerTrustManager()
      }, null);
      CLIENT_SOCKET_FACTORY = context.getSocketFactory();
      CLIENT_SSL_CONTEXT = context;
    }
    catch (GeneralSecurityException e) {
      SSL_INIT_ERROR = e;
    }
  }

  public static boolean isActionPropertyIgnored(String attr_action) {
    return IGNORED_ACTION_PROPERTIES.contains(attr_action);
  }

  @Nullable
  public static SSLContext getClientSSLContext() {
    return CLIENT_SSL_CONTEXT;
  }

  /**
   * Expects the form "<!-- hex -->". The prefix is 5 characters and the suffix 4, so a
   * 17-character string holds 8 hex digits, which give 4 bytes read in pairs from index 5.
   */
  private static void verifySignature(String license, String s) throws VerificationFailedException {
    final boolean verified;
    try {
      final Signature verifyingSignature;
      // the signature arrives hex-encoded inside an XML comment
      if (!s.startsWith("<!-- ") || !s.endsWith(" -->")) {
        throw new VerificationFailedException("Validation failed");
      }
      byte[] bytes = new byte[(s.length() - "<!-- ".length() - " -->".length()) / 2];
      int n = "<!-- ".length();
      for (int i = 0; i < bytes.length; i++) {
        int high = hexValue(s.charAt(n++));
        int low = hexValue(s.charAt(n++));
        // The high nibble is shifted four bits: "a3" gives 10 << 4 plus 3, which is 163, stored as
        // the byte -93.
        bytes[i] = (byte)((high << 4) + low);
      }
      verifyingSignature = PublicKeys.createVerifyingSignature();
      // The data line is hashed as bytes in the platform's default charset.
      verifyingSignature.update(license.getBytes());
      verified = verifyingSignature.verify(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new VerificationFailedException(e);
    } catch (InvalidKeyException e) {
      throw new VerificationFailedException(e);
    } catch (SignatureException e) {
      throw new VerificationFailedException(e);
    }
    // A signature that parses but does not match gives false here rather than an exception, so it
    // is checked separately.
    if (!verified) {
      throw new VerificationFailedException("Verification failed");
    }
  }

  /**
   * Accepts upper- and lower-case hex digits; any other character rejects the whole signature.
   */
  private static int hexValue(char c) throws VerificationFailedException {
    if ('0' <= c && c <= '9') {
      return c - '0';
    }
    if ('A' <= c && c <= 'F') {
      return c - 'A' + 10;
    }
    if ('a' <= c && c <= 'f') {
      return c - 'a' + 10;
    }
    throw new VerificationFailedException("Unexpected character in signature");
  }


  /**
   * A non-200 reply becomes an IOException carrying the status message that openConnectionReader
   * put in the reader. A reply with fewer than two lines gives null, and lines after the second
   * are ignored.
   */
  @Nullable
  private static String fetchSignedResponse(URL url, Map<String, String> headers)
    throws IOException, VerificationFailedException  {
    Pair<Integer, BufferedReader> readerPair = openReader(url, headers, Collections.<String, String>emptyMap());
    BufferedReader reader = readerPair.snd;
    if (readerPair.fst != 200) {
      StringBuilder message = new StringBuilder();
      for (String s = reader.readLine(); s != null; s = reader.readLine()) {
        if (message.length() > 0) {
          message.append("\n");
        }
        message.append(s);
      }
      throw new IOException("Remote call failed: " + message);
    }
    String signature = reader.readLine();
    if (signature == null)
      return null;
    String data = reader.readLine();
    if (data == null)
      return null;
    reader.close();
    verifySignature(data, signature);
    return data;
  }

  /**
   * The processor cannot throw a checked exception, so it returns the IOException as a value and
   * it is rethrown below. For example, 404 with content "Not Found" gives "Http error 404: Not
   * Found".
   */
  public static String readFromUrl(URL url) throws IOException {
    Object result = readFromUrl(url, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap(), new ResultProcessor<Object>() {
      public Object processResult(int responseCode, String content) {
        if (responseCode == 200) {
          return content;
        }
        StringBuilder message = new StringBuilder();
        message.append("Http error ").append(responseCode);
        if (content != null && !content.isEmpty()) {
          message.append(": ").append(content);
        }
        return new IOException(message.toString());
      }
    });
    if (result instanceof IOException)
      throw ((IOException)result);
    return (String)result;
  }

  /**
   * Lines are joined with "\n", so line endings are normalised and a trailing newline is dropped.
   * For non-200 codes the content is the HTTP status message, not the body.
   */
  public static <Result> Result readFromUrl(URL url, Map<String,String> headers, Map<String, String> formFields, ResultProcessor<Result> resultProcessor) throws IOException {
    Pair<Integer, BufferedReader> readerPair = openReader(url, headers, formFields);
    BufferedReader reader = readerPair.snd;
    StringBuilder content = new StringBuilder();
    try {
      for (String s = reader.readLine(); s != null; s = reader.readLine()) {
        if (content.length() > 0) {
          content.append("\n");
        }
        content.append(s);
      }
    } finally {
      reader.close();
    }
    return resultProcessor.processResult(readerPair.fst, content.toString());
  }

  @NotNull
  private static Pair<Integer, BufferedReader> openReader(URL url, Map<String, String> headers, Map<String, String> formFields) throws IOException {
    try {
      return openConnectionReader(url, null, headers, formFields);
    }
    catch (IOException e) {
      Proxy proxy = null;
      try {
        proxy = HttpProxyDiscoveryService.detectProxy(url);
      }
      catch (IOException e1) {

      }
      if (proxy == null)
        throw e;
      Pair<Integer, BufferedReader> result = openConnectionReader(url, proxy, headers, formFields);
      if (result == null) throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/licenseService/util/RpcUtil", "createURLReader"));
      return result;
    }
  }

  @NotNull
  private static Pair<Integer, BufferedReader> openConnectionReader(URL url, @Nullable Proxy proxy, Map<String, String> headers, Map<String, String> formFields)
      throws IOException {
    URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);

    // Each HTTPS connection gets the shared socket factory and a new hostname verifier; other
    // schemes use the platform defaults.
    if (connection instanceof HttpsURLConnection) {
      if (SSL_INIT_ERROR != null) {
        throw new IOException(SSL_INIT_ERROR);
      }
      ((HttpsURLConnection)connection).setSSLSocketFactory(CLIENT_SOCKET_FACTORY);
      ((HttpsURLConnection)connection).setHostnameVerifier(new LicenseServerHostnameVerifier());
    }

    connection.setReadTimeout(TIMEOUT_MILLIS);
    connection.setConnectTimeout(TIMEOUT_MILLIS);

    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }

    // Writing a body makes an HttpURLConnection send a POST. Only values are URL-encoded, not
    // keys, so {username: "a b"} becomes "username=a+b", and the field order follows the map's
    // iteration.
    if (!formFields.isEmpty()) {
      connection.setDoOutput(true);
      StringBuilder query = new StringBuilder();
      for (Map.Entry<String, String> field : formFields.entrySet()) {
        if (query.length() > 0) {
          query.append("&");
        }
        query.append(field.getKey()).append("=").append(URLEncoder.encode(field.getValue(), "utf-8"));
      }

      final OutputStream outputStream = connection.getOutputStream();
      try {
        outputStream.write(query.toString().getBytes("utf-8"));
      } finally {
        outputStream.close();
      }
    }

    if (connection instanceof HttpURLConnection) {
      HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
      // For any status other than 200 the body is not read; the reader wraps the status message
      // instead.
      int responseCode = httpURLConnection.getResponseCode();
      if (responseCode != 200) {
        Pair<Integer, BufferedReader> result = new Pair<Integer, BufferedReader>(responseCode,
                                                                                 new BufferedReader(new StringReader(httpURLConnection.getResponseMessage())));
        if (result == null) throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/licenseService/util/RpcUtil", "_createURLReader"));
        return result;
      }
    }

    // Connections that are not HTTP are reported as 200. The stream is decoded with the platform's
    // default charset.
    Pair result = new Pair<Integer, BufferedReader>(200, new BufferedReader(new InputStreamReader(connection.getInputStream())));
    if (result == null) throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/licenseService/util/RpcUtil", "_createURLReader"));
    return result;
  }


  /**
   * Handles login apart from the signed RPC path. A 401 gets a fixed message, other non-200 codes
   * pass on the status message, and on 200 the response body is used as-is, along with the
   * request's salt.
   */
  public static ObtainUserIdResponse executeRpc(final ObtainUserIdRequest request) throws IOException, VerificationFailedException {

    Map<String, String> formFields = new HashMap<String, String>();
    formFields.put("username", request.getLoginName());
    formFields.put("password", request.getPassword());

    return readFromUrl(new URL(ServiceConfig.getAuthorizationUrl()), Collections.<String, String>emptyMap(), formFields, new ResultProcessor<ObtainUserIdResponse>() {
      public ObtainUserIdResponse processResult(int code, String content) {
        if (code == 401) {
          return ObtainUserIdResponse.error("Wrong username or password", request);
        }
        if (code != 200) {
          return ObtainUserIdResponse.error(content, request);
        }
        return new ObtainUserIdResponse(content, ResponseCode.OK, "", request.getSalt());
      }
    });
  }

  @SuppressWarnings({"unchecked"})
  public static <T extends AbstractResponse> T executeRpc(AbstractRequest<T> request) throws IOException, VerificationFailedException {
    if (request instanceof ObtainUserIdRequest) {
      return (T)executeRpc((ObtainUserIdRequest)request);
    }
    StringBuilder urlText = new StringBuilder();
    urlText.append(ServiceConfig.getLicenseServiceUrl()).append("/rpc/").append(request.getActionName());

    Map<String, String> headers = null;

    try {
      List<PropertyDsc> properties = IntrospectionUtil.getProperties(request.getClass());
      boolean first = true;
      // For example, property a = "x y" with no header name and property b with header name H give
      // "?a=x+y" on the URL and header H. Null values are left out, and the flag picks "?" for the
      // first parameter and "&" after it.
      for (PropertyDsc property : properties) {
        String propName = property.getName();
        if (isActionPropertyIgnored(propName))
          continue;
        Object value = property.getReadMethod().invoke(request);
        if (value == null)
          continue;
        String strValue = value.toString();

        String headerName = property.getHeaderPropertyName();
        if (headerName == null) {
          if (first) {
            urlText.append("?");
            first = false;
          }
          else {
            urlText.append("&");
          }
          urlText.append(propName).append("=").append(URLEncoder.encode(strValue, "utf-8"));
        }
        else {
          if (headers == null)
            headers = new HashMap<String, String>();
          headers.put(headerName, strValue);
        }
      }
    } catch (Exception e) {
      // Any reflection or encoding failure while building the request is reported as a
      // VerificationFailedException.
      throw new VerificationFailedException("Error creating request", e);
    }


    String reply = fetchSignedResponse(new URL(urlText.toString()), headers == null ? Collections.<String, String>emptyMap() : headers);
    if (reply == null) {
      throw new IOException("Server response is empty, incomplete or corrupted");
    }
    T response = (T)ResponseMarshaller.unmarshall(reply);
    // The reply must echo the salt sent with the request, otherwise it is rejected.
    if (response.getSalt() != request.getSalt())
      throw new VerificationFailedException("Salt from server does not equals to salt in request");

    return response;
  }

  /**
   * Turns the status code and the joined content into a result; see readFromUrl for what the
   * content holds on non-200 codes.
   */
  public interface ResultProcessor<Result> {
    Result processResult(int code, String response);
  }

  /**
   * Checks server chains against the platform's default trust managers first. If any of them
   * throws, it falls back to checking each certificate against a built-in public key.
   */
  private static class LicenseServerTrustManager implements X509TrustManager {
    public void checkClientTrusted(final X509Certificate[] x509Certificates, final String s)
      throws CertificateException {
    }

    public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
      throws CertificateException {
      // Empty input is rejected up front, before any trust manager is consulted.
      if (certificates == null || certificates.length == 0)
        throw new IllegalArgumentException("null or zero-length certificate chain");

      if (authType == null || authType.isEmpty())
        throw new IllegalArgumentException("null or zero-length authentication type");

      try {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init((KeyStore)null);
        for (TrustManager manager : tmf.getTrustManagers()) {
          ((X509TrustManager)manager).checkServerTrusted(certificates, authType);
        }
      } catch (Exception e) {
        verifyWithDefaultKey(certificates);
      }
    }

    /**
     * Every certificate in the chain must verify with the built-in key and be within its validity
     * dates. A CertificateException is rethrown unchanged, and any other failure is wrapped in
     * one.
     */
    private void verifyWithDefaultKey(X509Certificate[] certificates1) throws CertificateException {
      for (X509Certificate cert : certificates1) {
        try {
          cert.verify(PublicKeys.SERVER_CERT_SIGNATURE_PUBLIC_KEY);
          cert.checkValidity();
        }
        catch (CertificateException e) {
          throw e;
        }
        catch (Exception e) {
          throw new CertificateException(e);
        }
      }
    }

    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }

}
