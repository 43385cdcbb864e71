/*
 * Checks CacheProxyAnnotation caching through real Spring proxies. Demo lookups return the same
 * instance for equal key arguments, entries expire after cacheSecond, and a cacheSecond of 0 turns
 * caching off. A key position outside the arguments fails before the method runs. CountingService
 * counts how often its method bodies really run, which is how the tests tell a cache hit from a
 * real call.
 */
package com.ixtavan.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixtavan.commons.cache.annotation.CacheProxyAnnotation;
import com.ixtavan.commons.cache.demo.CacheDemoModel;
import com.ixtavan.commons.cache.demo.CacheDemoParams;
import com.ixtavan.commons.cache.demo.CacheDemoService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Service;

/**
 * A Spring context as a user app builds it: the cache package scanned, AspectJ auto-proxying on.
 */
public class CacheProxyAspectTest {

    /**
     * Scanning com.ixtavan.commons.cache picks up CountingService as well as CacheDemoService,
     * because this test class sits in that package.
     */
    @Configuration
    @EnableAspectJAutoProxy
    @ComponentScan("com.ixtavan.commons.cache")
    static class App {
    }

    /**
     * Static, so Spring can create it without an enclosing test instance and proxy its annotated
     * methods.
     */
    @Service
    public static class CountingService {
        /**
         * Counts real executions of the counted methods, so a cache hit leaves it unchanged.
         */
        private final AtomicInteger calls = new AtomicInteger();

        public int calls() {
            return calls.get();
        }

        @CacheProxyAnnotation(cacheSecond = 1)
        public CacheDemoModel shortLived(Long id) {
            calls.incrementAndGet();
            return new CacheDemoModel();
        }

        @CacheProxyAnnotation(cacheSecond = 0)
        public CacheDemoModel uncached(Long id) {
            return new CacheDemoModel();
        }

        @CacheProxyAnnotation(cacheSecond = 30, keysPosition = {1})
        public CacheDemoModel badPosition(Long id) {
            calls.incrementAndGet();
            return new CacheDemoModel();
        }
    }

    /**
     * Built once when the class loads and shared by all tests, so cache entries and the call
     * counter carry over between tests. The key-position test therefore compares against the count
     * it reads first.
     */
    private static AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(App.class);

    @AfterClass
    public static void close() {
        context.close();
    }

    static CacheDemoParams params(long id, String name) {
        CacheDemoParams params = new CacheDemoParams();
        params.setId(id);
        params.setName(name);
        return params;
    }

    @Test
    public void demoLookupsAreCachedByTheirKeyArguments() {
        CacheDemoService service = context.getBean("cacheDemoService", CacheDemoService.class);
        CacheDemoModel first = service.findByParamsForBiz(1L, "a");
        assertEquals("a", first.getName());
        // The same arguments return the very instance built on the first call. A different name is
        // a different key.
        assertSame(first, service.findByParamsForBiz(1L, "a"));
        assertNotSame(first, service.findByParamsForBiz(1L, "b"));

        CacheDemoModel byParams = service.findByParamsForBiz(params(2, "p"));
        // Two separate but equal params objects share one entry, so the key comes from their
        // contents rather than their identity.
        assertSame(byParams, service.findByParamsForBiz(params(2, "p")));
        assertNotSame(byParams, service.findByParamsForBiz(params(3, "p")));

        CacheDemoModel byBoth = service.findByParamsForBiz(4L, params(2, "p"));
        // Adding the Long argument gives an entry separate from the params-only lookup, and
        // changing only the Long gives yet another.
        assertNotSame(byParams, byBoth);
        assertSame(byBoth, service.findByParamsForBiz(4L, params(2, "p")));
        assertNotSame(byBoth, service.findByParamsForBiz(5L, params(2, "p")));
    }

    @Test
    public void valuesExpireAndZeroSecondsMeansNoCache() throws Exception {
        CountingService service = context.getBean(CountingService.class);
        CacheDemoModel first = service.shortLived(1L);
        assertSame(first, service.shortLived(1L));
        // Sleeping 1100 ms leaves 100 ms past the one-second lifetime, so the next call misses.
        Thread.sleep(1100);
        assertNotSame(first, service.shortLived(1L));
        // Two executions: the first call and the one after expiry. The second call was served from
        // the cache.
        assertEquals(2, service.calls());
        // With cacheSecond 0, every call runs the method and returns a new instance.
        assertNotSame(service.uncached(1L), service.uncached(1L));
    }

    @Test
    public void keyPositionOutsideTheArgumentsThrowsBeforeTheCall() {
        CountingService service = context.getBean(CountingService.class);
        int calls = service.calls();
        try {
            // Position 1 lies past the method's only argument, which sits at index 0.
            service.badPosition(1L);
            fail();
        } catch (RuntimeException e) {
            assertEquals("CacheProxyAnnotation error", e.getMessage());
        }
        // The unchanged count shows that the check fails before the method body runs.
        assertEquals(calls, service.calls());
    }
}
