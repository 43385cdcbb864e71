/*
 * A servlet filter that wraps each request so its getSession calls are answered by a
 * SessionManager bean from the Spring web application context rather than by the container. init
 * fetches that bean before calling the initInternal hook, so the web application context must
 * already be loaded when the filter starts. doFilter passes the wrapped request through preFilter,
 * the rest of the chain and afterFilter. It then runs completeFilter in a finally block, so
 * completeFilter still runs when the chain throws, while afterFilter is skipped in that case. All
 * four hooks do nothing here and exist for subclasses to override.
 */
package com.ixtavan.commons.dession.filter;

import com.ixtavan.commons.dession.session.SessionManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HttpServletRequestWrapperFilter implements Filter {
    
    protected SessionManager sessionManager;
    
    @Override
    public final void init(FilterConfig filterConfig) throws ServletException {
        ServletContext context = filterConfig.getServletContext();
        WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(context);
        // If no root context is registered, getWebApplicationContext returns null and this line
        // throws; getBean also fails unless exactly one SessionManager bean exists.
        sessionManager = applicationContext.getBean(SessionManager.class);
        initInternal(filterConfig);
    }
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        CachedSessionHttpServletRequestWrapper requestWrapper = new CachedSessionHttpServletRequestWrapper(httpRequest, httpResponse);
        try {
            preFilter(requestWrapper, httpResponse);
            chain.doFilter(requestWrapper, httpResponse);
            afterFilter(requestWrapper, httpResponse);
        } finally {
            completeFilter(requestWrapper, response);
        }
    }
    
    @Override
    public void destroy() {
        
    }
    
    protected void initInternal(FilterConfig filterConfig) {
        
    }
    
    protected void preFilter(ServletRequest request, ServletResponse response) {
        
    }
    
    protected void afterFilter(ServletRequest request, ServletResponse response) {
        
    }
    
    protected void completeFilter(ServletRequest request, ServletResponse response) {
        
    }
    
    /**
     * Non-static so it can reach the outer sessionManager, which is only set once init has run.
     */
    final class CachedSessionHttpServletRequestWrapper extends HttpServletRequestWrapper {
        
        final HttpServletRequest request;
        
        final HttpServletResponse response;
        
        public CachedSessionHttpServletRequestWrapper(HttpServletRequest request, HttpServletResponse response) {
            super(request);
            this.request = request;
            this.response = response;
        }
        
        @Override
        public HttpSession getSession(boolean create) {
            return sessionManager.getSession(request, response, create);
        }
        
        @Override
        public HttpSession getSession() {
            // The no-argument form creates a session when none exists, as HttpServletRequest
            // requires.
            return getSession(true);
        }
    }
    
}
