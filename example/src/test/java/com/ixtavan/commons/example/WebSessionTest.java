package com.ixtavan.commons.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.dession.filter.HttpServletRequestWrapperFilter;
import com.ixtavan.commons.dession.session.SessionManagerImpl;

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
 * The example web app as web.xml starts it: Spring's ContextLoaderListener, then the dession filter.
 */
public class WebSessionTest {

    private static final String COOKIE = "_const_dession_id2_";

    private static MockServletContext context = new MockServletContext("file:src/main/webapp");

    private static ContextLoaderListener listener = new ContextLoaderListener();

    private static HttpServletRequestWrapperFilter filter = new HttpServletRequestWrapperFilter();

    @BeforeClass
    public static void start() throws Exception {
        listener.contextInitialized(new ServletContextEvent(context));
        filter.init(new MockFilterConfig(context));
    }

    @AfterClass
    public static void stop() {
        listener.contextDestroyed(new ServletContextEvent(context));
    }

    static <T> T bean(Class<T> type) {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(context).getBean(type);
    }

    /** The request as the pages behind the filter see it. */
    static HttpServletRequest pass(MockHttpServletRequest request, Cookie cookie, MockHttpServletResponse response) throws Exception {
        if (cookie != null) {
            request.setCookies(cookie);
        }
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return (HttpServletRequest) chain.getRequest();
    }

    static HttpServletRequest pass(Cookie cookie, MockHttpServletResponse response) throws Exception {
        return pass(new MockHttpServletRequest(context, "GET", "/"), cookie, response);
    }

    static boolean stored(String id) {
        try (Jedis jedis = bean(JedisPool.class).getResource()) {
            return jedis.exists(id);
        }
    }

    @Test
    public void sessionFollowsItsCookieUntilInvalidated() throws Exception {
        MockHttpServletResponse first = new MockHttpServletResponse();
        HttpSession session = pass(null, first).getSession();
        session.setAttribute("user", "alice");
        Cookie cookie = first.getCookie(COOKIE);
        assertEquals(session.getId(), cookie.getValue());
        assertEquals("/", cookie.getPath());
        assertEquals("localhost", cookie.getDomain());
        assertTrue(stored(session.getId()));

        HttpSession again = pass(cookie, new MockHttpServletResponse()).getSession(false);
        assertEquals("alice", again.getAttribute("user"));

        again.invalidate();
        assertFalse(stored(session.getId()));
        MockHttpServletResponse stale = new MockHttpServletResponse();
        assertNull(pass(cookie, stale).getSession(false));
        assertNull(stale.getCookie(COOKIE));

        MockHttpServletResponse renewed = new MockHttpServletResponse();
        HttpSession fresh = pass(cookie, renewed).getSession();
        assertNotEquals(session.getId(), fresh.getId());
        assertEquals(fresh.getId(), renewed.getCookie(COOKIE).getValue());
        assertNull(fresh.getAttribute("user"));
        fresh.invalidate();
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
        manager.setSessionCookieIfNotPresent(request, response);
        assertEquals("/a/b?x=1", response.getRedirectedUrl());
        Cookie cookie = response.getCookie(COOKIE);

        request.setCookies(cookie);
        MockHttpServletResponse present = new MockHttpServletResponse();
        manager.setSessionCookieIfNotPresent(request, present);
        assertNull(present.getRedirectedUrl());
        assertNull(present.getCookie(COOKIE));

        MockHttpServletResponse deleted = new MockHttpServletResponse();
        manager.deleteSessionCookie(request, deleted);
        assertEquals(0, deleted.getCookie(COOKIE).getMaxAge());
        assertEquals("localhost", deleted.getCookie(COOKIE).getDomain());
    }
}
