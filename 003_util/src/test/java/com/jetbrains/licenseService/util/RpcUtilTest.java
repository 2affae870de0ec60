/*
 * Tests RpcUtil against two local HTTP servers: myLicenseServer, and a loopback HttpServer whose
 * status and body each test sets through myStatus and myBody. The plain server logs every request
 * into myRequests as method, URI, X-Token header and form body, so tests can check exactly what
 * RpcUtil sent. The service URL property points at myLicenseServer by default; tests that need the
 * plain server overwrite it, and tearDown clears it. JUnit makes a new instance for each test, so
 * the status, body and log start over every time.
 */
package com.jetbrains.licenseService.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jetbrains.licenseService.requests.AbstractRequest;
import com.jetbrains.licenseService.requests.ObtainUserIdRequest;
import com.jetbrains.licenseService.responses.ObtainUserIdResponse;
import com.jetbrains.licenseService.responses.ResponseCode;
import com.sun.net.httpserver.HttpServer;

import standin.LicenseServerStandIn;

public class RpcUtilTest {
  private LicenseServerStandIn myLicenseServer;
  private HttpServer myPlainServer;
  private final List<String> myRequests = new ArrayList<String>();
  private int myStatus = 200;
  private String myBody = "";

  public static class TokenRequest extends AbstractRequest<ObtainUserIdResponse> {
    public String getActionName() {
      return "checkToken";
    }

    public String getProduct() {
      // The space tests query encoding: it is sent as product=a+b.
      return "a b";
    }

    @PropertyDsc.Header("X-Token")
    public String getToken() {
      return "t1";
    }
  }

  @Before
  public void setUp() throws IOException {
    myLicenseServer = new LicenseServerStandIn();
    // Port 0 lets the system pick a free port; plainUrl reads back the port it chose.
    myPlainServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myPlainServer.createContext("/", exchange -> {
      String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      myRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " token=" +
                     exchange.getRequestHeaders().getFirst("X-Token") + " form=" + form);
      byte[] body = myBody.getBytes(StandardCharsets.UTF_8);
      // -1 tells HttpServer that there is no body, since a length of zero would mean a chunked
      // reply of unknown length.
      exchange.sendResponseHeaders(myStatus, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    myPlainServer.start();
    System.setProperty(ServiceConfig.SERVICE_URL_PROPERTY, myLicenseServer.getUrl());
  }

  @After
  public void tearDown() {
    System.clearProperty(ServiceConfig.SERVICE_URL_PROPERTY);
    myLicenseServer.stop();
    myPlainServer.stop(0);
  }

  private String plainUrl() {
    return "http://127.0.0.1:" + myPlainServer.getAddress().getPort();
  }

  @Test
  public void loginIsRefusedWithWrongPasswordMessage() throws Exception {
    ObtainUserIdRequest request = new ObtainUserIdRequest("user", "secret");
    ObtainUserIdResponse response = RpcUtil.executeRpc(request);
    assertEquals(ResponseCode.ERROR, response.getResponseCode());
    assertEquals("Wrong username or password", response.getMessage());
    assertEquals(request.getSalt(), response.getSalt());
    assertNull(response.getUserId());
  }

  @Test
  public void loginGivesReasonPhraseOrUserId() throws Exception {
    System.setProperty(ServiceConfig.SERVICE_URL_PROPERTY, plainUrl());
    myStatus = 503;
    // On a 503 the reply's reason phrase comes back as the message, and no exception is thrown.
    assertEquals("Service Unavailable", RpcUtil.executeRpc(new ObtainUserIdRequest("u", "p&w")).getMessage());
    myStatus = 200;
    myBody = "user-17";
    ObtainUserIdResponse response = RpcUtil.executeRpc(new ObtainUserIdRequest("u", "p&w"));
    assertEquals(ResponseCode.OK, response.getResponseCode());
    assertEquals("user-17", response.getUserId());
    // The login goes by POST to the service URL plus /authorize, with the & in the password
    // encoded as %26; index 1 is the second login, made after the 503 one.
    assertEquals("POST /authorize token=null form=password=p%26w&username=u", myRequests.get(1));
  }

  @Test
  public void signedRpcIsRefusedByLicenseServer() throws Exception {
    try {
      RpcUtil.executeRpc(new TokenRequest());
      fail();
    }
    catch (IOException e) {
      // myLicenseServer answers this call with 403, which RpcUtil turns into an IOException that
      // carries the reason phrase.
      assertEquals("Remote call failed: Forbidden", e.getMessage());
    }
  }

  @Test
  public void rpcSendsPropertiesAndRefusesUnverifiedReplies() throws Exception {
    System.setProperty(ServiceConfig.SERVICE_URL_PROPERTY, plainUrl());
    TokenRequest request = new TokenRequest();
    // The first line is a comment of well-formed hex that does not verify, followed by a response
    // with the matching salt, so only the signature check can refuse it.
    myBody = "<!-- " + "0a".repeat(256) + " -->\n<ObtainUserIdResponse><salt>" + request.getSalt() + "</salt></ObtainUserIdResponse>";
    assertRefused(request, VerificationFailedException.class, "Verification failed");
    assertEquals("GET /rpc/checkToken?product=a+b&salt=" + request.getSalt() + " token=t1 form=", myRequests.get(0));

    // The bodies that follow give the other refusals in turn: a signature that is not hex, a first
    // line that is not a comment, a comment with no XML after it, and an empty body.
    myBody = "<!-- zz -->\n<ObtainUserIdResponse/>";
    assertRefused(request, VerificationFailedException.class, "Unexpected character in signature");
    myBody = "0a1b\n<ObtainUserIdResponse/>";
    assertRefused(request, VerificationFailedException.class, "Validation failed");
    myBody = "<!-- 0a1b -->";
    assertRefused(request, IOException.class, "Server response is empty, incomplete or corrupted");
    myBody = "";
    assertRefused(request, IOException.class, "Server response is empty, incomplete or corrupted");
  }

  private static void assertRefused(AbstractRequest<?> request, Class<? extends Exception> type, String message) throws Exception {
    try {
      RpcUtil.executeRpc(request);
      fail();
    }
    catch (Exception e) {
      // The class must match exactly, so a subclass of the expected exception fails the test.
      assertEquals(type, e.getClass());
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void readFromUrlGetsAndPostsForms() throws Exception {
    myBody = "line1\nline2";
    assertEquals("line1\nline2", RpcUtil.readFromUrl(new URL(plainUrl() + "/page")));

    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("a", "1 2");
    form.put("b", "é");
    // The processor gets the status code and the full text, and readFromUrl returns whatever it
    // produces.
    String result = RpcUtil.readFromUrl(new URL(plainUrl() + "/form"), Collections.singletonMap("X-Token", "h"), form,
                                        (code, content) -> code + ":" + content);
    assertEquals("200:line1\nline2", result);
    // Form pairs keep the LinkedHashMap order and are URL-encoded as UTF-8: the space becomes +
    // and é becomes %C3%A9.
    assertEquals("POST /form token=h form=a=1+2&b=%C3%A9", myRequests.get(1));

    myStatus = 404;
    try {
      RpcUtil.readFromUrl(new URL(plainUrl() + "/missing"));
      fail();
    }
    catch (IOException e) {
      assertEquals("Http error 404: Not Found", e.getMessage());
    }
  }
}
