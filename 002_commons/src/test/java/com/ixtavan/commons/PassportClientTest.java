/*
 * Exercises the passport client end to end. PassportTicketValidator runs against a PassportServer
 * on a free port, including a server that has stopped and one that answers with HTML; both of
 * those must raise TicketValidationException rather than return a response. The other tests cover
 * PassportClientConfig's comma-separated URL lists, the per-thread TianxiaoContext values, and how
 * Assertion reads a user from its chained authentications.
 */
package com.ixtavan.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtavan.commons.authentication.Assertion;
import com.ixtavan.commons.authentication.Authentication;
import com.ixtavan.commons.authentication.BaseResponse;
import com.ixtavan.commons.authentication.Principal;
import com.ixtavan.commons.config.PassportClientConfig;
import com.ixtavan.commons.constant.Constant;
import com.ixtavan.commons.stubs.PassportServer;
import com.ixtavan.commons.tianxiao.TianxiaoContext;
import com.ixtavan.commons.validation.PassportTicketValidator;
import com.ixtavan.commons.validation.TicketValidationException;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PassportClientTest {

    /**
     * The service already has a query string, so the ticket is appended with & rather than ?.
     * Validation must pass back this exact URL.
     */
    private static final String SERVICE = "http://127.0.0.1/app/home?x=1";

    /** Signs in at the stand-in's login URL and takes the ticket from the redirect. */
    static String login(int port, String account) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/login.do?account=" + account
                + "&service=" + URLEncoder.encode(SERVICE, "UTF-8")).openConnection();
        // Redirects are off so that the 302 and its Location header can be read instead of
        // followed.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location.startsWith(SERVICE + "&pp_ticket="));
        // Everything after pp_ticket= is the ticket: a Location ending in &pp_ticket=abc gives
        // abc.
        return location.substring(location.indexOf("pp_ticket=") + "pp_ticket=".length());
    }

    @Test
    public void ticketValidatesOnceAgainstThePassportServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back.
        PassportServer server = new PassportServer(0);
        try {
            PassportTicketValidator validator = new PassportTicketValidator("http://127.0.0.1:" + server.getPort() + "/validate.do", "app");
            String ticket = login(server.getPort(), "alice");
            BaseResponse valid = validator.validate(ticket, SERVICE);
            assertEquals(0, valid.getCode());
            assertEquals("alice", valid.getData().get(Constant.PRINCIPAL_ACCOUNTNUMBER));
            // The account ID comes back as the number 1, not as a string.
            assertEquals(1, valid.getData().get(Constant.PRINCIPAL_ACCOUNTID));

            // A ticket validates only once, so the same ticket is rejected the second time. A
            // fresh ticket is also rejected when presented for a service other than the one it was
            // issued for.
            assertEquals(Constant.TOKEN_INVALID, validator.validate(ticket, SERVICE).getCode());
            assertEquals(Constant.TOKEN_INVALID, validator.validate(login(server.getPort(), "bob"), "http://other/").getCode());
        } finally {
            server.stop();
        }
        try {
            // The server has stopped, so no answer comes back and the validator throws instead of
            // returning a code.
            new PassportTicketValidator("http://127.0.0.1:" + server.getPort() + "/validate.do", "app").validate("ST-1", SERVICE);
            fail();
        } catch (TicketValidationException expected) {
        }
        // This server answers 200 with an HTML page. A body that is not a validation response must
        // also raise TicketValidationException.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // Length 0 asks for a chunked body of any length, which close ends.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>maintenance</html>".getBytes("UTF-8"));
            exchange.close();
        });
        page.start();
        try {
            new PassportTicketValidator("http://127.0.0.1:" + page.getAddress().getPort() + "/validate.do", "app").validate("ST-1", SERVICE);
            fail();
        } catch (TicketValidationException expected) {
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void configListsSplitOnCommas() {
        PassportClientConfig config = new PassportClientConfig();
        config.setClientInnocentUrls("/a,/b, /c,,/d,,");
        // Entries are not trimmed and inner empty entries stay, while trailing empty ones are
        // dropped.
        assertEquals(Arrays.asList("/a", "/b", " /c", "", "/d"), config.getClientInnocentUrl());
        config.setClientInnocentRegexs("  ");
        // A blank setting yields an empty list, not a list with one blank entry.
        assertTrue(config.getClientInnocentRegex().isEmpty());
    }

    @Test
    public void tianxiaoValuesArePerThread() throws Exception {
        TianxiaoContext.setOrgId(7);
        TianxiaoContext.setOrgCascadeId(8L);
        TianxiaoContext.setOrgCascadeAuth("all");
        final Object[] seen = new Object[2];
        // The new thread sees none of the test thread's values, and its own setOrgId does not
        // reach the test thread.
        Thread other = new Thread(() -> {
            seen[0] = TianxiaoContext.getOrgId();
            TianxiaoContext.setOrgId(9);
            seen[1] = TianxiaoContext.getOrgId();
        });
        other.start();
        other.join();
        assertNull(seen[0]);
        assertEquals(9, seen[1]);
        assertEquals(Integer.valueOf(7), TianxiaoContext.getOrgId());
        assertEquals(Long.valueOf(8L), TianxiaoContext.getOrgCascadeId());
        assertEquals("all", TianxiaoContext.getOrgCascadeAuth());
    }

    @Test
    public void assertionReadsTheFirstAuthentication() {
        Principal principal = new Principal();
        principal.setId("alice");
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(Constant.PRINCIPAL_ACCOUNTID, 1);
        attributes.put(Constant.PRINCIPAL_ACCOUNT_MOBILE, 13800000000L);
        Authentication authentication = new Authentication();
        authentication.setPrincipal(principal);
        authentication.setAttributes(attributes);
        Assertion assertion = new Assertion();
        // The second, empty Authentication does not change what the getters return.
        assertion.setChainedAuthentications(Arrays.asList(authentication, new Authentication()));

        assertEquals("alice", assertion.getUsername());
        assertEquals(1, assertion.getAccountId());
        assertNull(assertion.getAccountNumber());
        // The mobile number, stored as a Long, comes back as its decimal string.
        assertEquals("13800000000", assertion.getAccountMobile());
        attributes.remove(Constant.PRINCIPAL_ACCOUNT_MOBILE);
        try {
            // Once the mobile attribute is removed, getAccountMobile throws NullPointerException
            // instead of returning null.
            assertion.getAccountMobile();
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
