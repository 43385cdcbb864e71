/*
 * Servlet filter that lets configured paths skip the rest of the chain. When a request has no
 * pp_ticket parameter and its servlet path plus path info is in the client config's exact list or
 * matches one of its regexes, the request is forwarded straight to that path. Requests carrying a
 * ticket, and every other path, continue down the chain unchanged. The config bean is looked up
 * from the Spring web context in init, so init must run before doFilter.
 */
package com.ixtavan.commons.session;

import com.ixtavan.commons.config.PassportClientConfig;
import com.ixtavan.commons.constant.Constant;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.CollectionUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class InnocentRequestFilter extends AbstractConfigurationFilter {
    private PassportClientConfig passportClientConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        ServletContext servletContext = filterConfig.getServletContext();
        WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(servletContext);

        // Needs a root Spring web context holding exactly one PassportClientConfig bean; getBean
        // throws otherwise.
        passportClientConfig = wac.getBean(PassportClientConfig.class);
    }

    public void destroy() {

    }

    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;

        // A request carrying a ticket is never matched against the lists, so the later filters
        // always get to handle the ticket.
        if (request.getParameter(Constant.ARTIFACTPARAMETERNAME) != null) {
            // 请求参数里有pp_ticket，直接交给后续过滤器处理
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            // 容器解析后的路径（已解码、规范化），而非原始URI
            String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
            // Example: servlet path "/api" with path info "/ping" gives "/api/ping", which is
            // compared as is against both lists.
            if (isInnocentUrl(path)) {
                // A forward dispatches directly to the target, so the remaining filters of this
                // chain do not run for this request.
                request.getRequestDispatcher(path).forward(request, servletResponse);
            } else {
                filterChain.doFilter(servletRequest, servletResponse);
            }
        }
    }

    /**
     * 是否是不需要登陆的URL
     */
    private boolean isInnocentUrl(String uri) {
        // The exact list is checked first and a hit in either list is enough.
        if (isInnocentPath(uri)) {
            return true;
        }

        if (isInnocentRegex(uri)) {
            return true;
        }

        return false;
    }

    /**
     * 无需登陆，完全匹配路径
     */
    private boolean isInnocentPath(String uri) {
        if (CollectionUtils.isEmpty(passportClientConfig.getClientInnocentUrl())) {
            return false;
        }

        // List.contains needs an exact, case-sensitive match, so "/a/" and "/a" are different
        // entries.
        return passportClientConfig.getClientInnocentUrl().contains(uri);
    }

    /**
     * 无需登陆，正则匹配路径
     */
    private boolean isInnocentRegex(String uri) {
        if (CollectionUtils.isEmpty(passportClientConfig.getClientInnocentRegex())) {
            return false;
        }

        for (final String regex : passportClientConfig.getClientInnocentRegex()) {
            // String.matches needs the pattern to cover the whole path, so "/public/.*" matches
            // "/public/x" but "/public" alone does not; each pattern is recompiled on every call.
            if (uri.matches(regex)) {
                return true;
            }
        }

        return false;
    }

}
