/*
 * Starts the example web application's Spring context and session filter on a mock servlet context
 * and drives them with mock requests. pass sends a request through the wrapper filter and returns
 * the request the chain received. That request's getSession is backed by the Redis store that
 * stored inspects. The tests follow a session cookie from creation to invalidation and check the
 * cookie redirect and deletion helpers. They also check which URLs the innocent filter forwards
 * past the chain, and that a sign-out request destroys the session recorded for its ticket.
 */
package com.ixtavan.commons.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.config.PassportClientConfig;
import com.ixtavan.commons.dession.cache.SessionCacheImpl;
import com.ixtavan.commons.dession.filter.HttpServletRequestWrapperFilter;
import com.ixtavan.commons.dession.session.SessionManager;
import com.ixtavan.commons.dession.session.SessionManagerImpl;
import com.ixtavan.commons.session.InnocentRequestFilter;
import com.ixtavan.commons.session.SingleSignOutHandler;
import com.ixtavan.commons.storage.SessionStorage;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The example web app as web.xml starts it: Spring's ContextLoaderListener, then the filters.
 */
public class ExampleWebAppTest {

    private static final String COOKIE = "_const_dession_id2_";

    /**
     * The context reads its resources from the module's src/main/webapp folder.
     */
    private static MockServletContext context = new MockServletContext("file:src/main/webapp");

    private static ContextLoaderListener listener = new ContextLoaderListener();

    private static HttpServletRequestWrapperFilter filter = new HttpServletRequestWrapperFilter();

    @BeforeClass
    public static void start() throws Exception {
        // The context is started first because bean looks it up on this servlet context.
        listener.contextInitialized(new ServletContextEvent(context));
        filter.init(new MockFilterConfig(context));
    }

    @AfterClass
    public static void stop() {
        listener.contextDestroyed(new ServletContextEvent(context));
    }

    /**
     * getRequiredWebApplicationContext throws IllegalStateException when no context was started,
     * so this only works between start and stop.
     */
    static <T> T bean(Class<T> type) {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(context).getBean(type);
    }

    /** The request as the pages behind the filter see it. */
    static HttpServletRequest pass(MockHttpServletRequest request, Cookie cookie, MockHttpServletResponse response) throws Exception {
        if (cookie != null) {
            request.setCookies(cookie);
        }
        // MockFilterChain records the request it is called with, which is the request the filter
        // handed on.
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return (HttpServletRequest) chain.getRequest();
    }

    static HttpServletRequest pass(Cookie cookie, MockHttpServletResponse response) throws Exception {
        return pass(new MockHttpServletRequest(context, "GET", "/"), cookie, response);
    }

    /** A request for that URI, which the container resolved to that servlet path. */
    static MockHttpServletRequest request(String uri, String servletPath) {
        // The servlet path is set by hand because a mock request does not derive it from the URI.
        MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", uri);
        request.setServletPath(servletPath);
        return request;
    }

    static boolean stored(String id) {
        // try-with-resources closes the Jedis connection, which returns it to the pool.
        try (Jedis jedis = bean(JedisPool.class).getResource()) {
            // A session is expected to be stored under a key equal to its id.
            return jedis.exists(id);
        }
    }

    @Test
    public void sessionFollowsItsCookieUntilInvalidated() throws Exception {
        MockHttpServletResponse first = new MockHttpServletResponse();
        // There is no cookie yet, so getSession() creates a session and the response must carry
        // its cookie.
        HttpSession session = pass(null, first).getSession();
        session.setAttribute("user", "alice");
        Cookie cookie = first.getCookie(COOKIE);
        assertEquals(session.getId(), cookie.getValue());
        assertEquals("/", cookie.getPath());
        assertEquals("localhost", cookie.getDomain());
        assertTrue(stored(session.getId()));

        // The cookie alone finds the same session and its attribute on a new request.
        HttpSession again = pass(cookie, new MockHttpServletResponse()).getSession(false);
        assertEquals("alice", again.getAttribute("user"));

        again.invalidate();
        // Invalidating removes the session's Redis key.
        assertFalse(stored(session.getId()));
        MockHttpServletResponse stale = new MockHttpServletResponse();
        // A cookie for a removed session yields no session, and no replacement cookie is sent.
        assertNull(pass(cookie, stale).getSession(false));
        assertNull(stale.getCookie(COOKIE));

        MockHttpServletResponse renewed = new MockHttpServletResponse();
        HttpServletRequest request = pass(cookie, renewed);
        HttpSession fresh = request.getSession();
        // Asking to create a session with the stale cookie yields a new id, a matching cookie, and
        // none of the old attributes.
        assertNotEquals(session.getId(), fresh.getId());
        assertEquals(fresh.getId(), request.getSession(false).getId());
        assertEquals(fresh.getId(), renewed.getCookie(COOKIE).getValue());
        assertNull(fresh.getAttribute("user"));
        fresh.invalidate();
        assertNull(request.getSession(false));
        assertNotEquals(fresh.getId(), request.getSession().getId());
        // Invalidates the last session so the test leaves no key in Redis.
        request.getSession().invalidate();
    }

    @Test
    public void noCookieAndNoCreateGivesNoSession() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNull(pass(null, response).getSession(false));
        assertNull(response.getCookie(COOKIE));
    }

    @Test
    public void cookieIsSetByRedirectAndDeleted() {
        SessionManagerImpl manager = bean(SessionManagerImpl.class);
        MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/a/b");
        request.setQueryString("x=1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Without the cookie the manager sets one and redirects back to the same path and query,
        // so the browser repeats the request with the cookie.
        manager.setSessionCookieIfNotPresent(request, response);
        assertEquals("/a/b?x=1", response.getRedirectedUrl());
        Cookie cookie = response.getCookie(COOKIE);

        request.setCookies(cookie);
        MockHttpServletResponse present = new MockHttpServletResponse();
        // With the cookie present, no cookie is set and no redirect happens.
        manager.setSessionCookieIfNotPresent(request, present);
        assertNull(present.getRedirectedUrl());
        assertNull(present.getCookie(COOKIE));

        MockHttpServletResponse deleted = new MockHttpServletResponse();
        manager.deleteSessionCookie(request, deleted);
        // Max age 0 tells the browser to drop the cookie, and the domain must match the one it was
        // set with for that to happen.
        assertEquals(0, deleted.getCookie(COOKIE).getMaxAge());
        assertEquals("localhost", deleted.getCookie(COOKIE).getDomain());
    }

    @Test
    public void listedPagesAreForwardedPastTheChain() throws Exception {
        // Only /public.jsp is listed in the client configuration, yet /public/a.html is also
        // expected to be forwarded.
        assertEquals(Collections.singletonList("/public.jsp"), bean(PassportClientConfig.class).getClientInnocentUrl());
        InnocentRequestFilter innocent = new InnocentRequestFilter();
        innocent.init(new MockFilterConfig(context));
        for (String path : new String[] {"/public.jsp", "/public/a.html"}) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            MockFilterChain chain = new MockFilterChain();
            // A forwarded request never reaches the chain, so the chain records no request.
            innocent.doFilter(request(path, path), response, chain);
            assertEquals(path, response.getForwardedUrl());
            assertNull(chain.getRequest());
        }
        MockHttpServletRequest withTicket = request("/public.jsp", "/public.jsp");
        // A request carrying a pp_ticket parameter goes on through the chain even on a listed
        // page.
        withTicket.addParameter("pp_ticket", "ST-1");
        // the raw URI matches /public/.* but the container resolves it to /index.jsp
        for (MockHttpServletRequest request : Arrays.asList(withTicket, request("/index.jsp", "/index.jsp"), request("/public/../index.jsp", "/index.jsp"))) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            MockFilterChain chain = new MockFilterChain();
            innocent.doFilter(request, response, chain);
            assertNull(response.getForwardedUrl());
            assertSame(request, chain.getRequest());
        }
    }

    @Test
    public void logoutRequestInvalidatesTheSessionRecordedForItsTicket() throws Exception {
        // A separate SessionCacheImpl over the app's SessionStorage holds the ticket-to-session
        // records.
        SessionCacheImpl cache = new SessionCacheImpl();
        cache.setSessionStorage(bean(SessionStorage.class));
        SingleSignOutHandler handler = new SingleSignOutHandler();
        handler.init(cache, bean(SessionManager.class));

        MockHttpServletRequest signIn = new MockHttpServletRequest(context, "GET", "/index.jsp");
        signIn.addParameter("pp_ticket", "ST-9");
        MockHttpServletResponse signedIn = new MockHttpServletResponse();
        HttpServletRequest user = pass(signIn, null, signedIn);
        // The pp_ticket parameter makes this a token request and not a logout request.
        assertTrue(handler.isTokenRequest(user));
        assertFalse(handler.isLogoutRequest(user));
        // Records this request's session under ticket ST-9 for the later sign-out.
        handler.recordSession(user);
        user.getSession().setAttribute("user", "bob");
        assertEquals(1, signedIn.getHeaders("Set-Cookie").size());
        Cookie cookie = signedIn.getCookie(COOKIE);
        assertEquals("bob", pass(cookie, new MockHttpServletResponse()).getSession(false).getAttribute("user"));

        MockHttpServletRequest logout = new MockHttpServletRequest(context, "POST", "/");
        // The logout request names the ticket in its logoutRequest parameter, sent as a POST
        // without the user's cookie.
        logout.addParameter("logoutRequest", "ST-9");
        HttpServletRequest server = pass(logout, null, new MockHttpServletResponse());
        assertTrue(handler.isLogoutRequest(server));
        assertFalse(handler.isTokenRequest(server));
        // The session recorded for ST-9 is invalidated even though this request carries no cookie.
        handler.destroySession(server, new MockHttpServletResponse());
        assertNull(pass(cookie, new MockHttpServletResponse()).getSession(false));
        // The ticket's record is removed from the cache as well.
        assertNull(cache.get("ST-9"));
        logout.setContentType("multipart/form-data");
        // A multipart request is not taken as a logout request, even with the parameter present.
        assertFalse(handler.isLogoutRequest(logout));
    }
}
