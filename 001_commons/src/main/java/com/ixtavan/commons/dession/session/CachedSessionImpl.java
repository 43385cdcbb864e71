/*
 * Adapts the servlet HttpSession interface to a SessionStorage: each attribute read, write,
 * removal and invalidate passes this handle to the storage, which finds the data by the ID. The
 * legacy value methods getValue, putValue, removeValue and getValueNames only forward to their
 * attribute counterparts. As a result, a storage implementation sees just one set of calls. The
 * servlet context and the session context are returned as null.
 */
package com.ixtavan.commons.dession.session;

import com.ixtavan.commons.storage.SessionStorage;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

/**
 * A handle on a session kept in a SessionStorage: it holds only the ID, and every attribute call
 * goes to the storage. The storage is transient, so a deserialized copy still knows its ID.
 */
public class CachedSessionImpl implements CachedSession, Serializable {

    private static final long serialVersionUID = 1L;

    private final transient SessionStorage sessionStorage;

    private final String id;

    /**
     * The storage keeps no times, so these count from when this handle was made.
     */
    private final long creationTime = System.currentTimeMillis();

    /**
     * Starts at -1, which in the servlet API means no timeout. The value is only held by this
     * handle and is never passed to the storage.
     */
    private int maxInactiveInterval = -1;

    public CachedSessionImpl(SessionStorage sessionStorage, String id) {
        this.sessionStorage = sessionStorage;
        this.id = id;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getLastAccessedTime() {
        return creationTime;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        this.maxInactiveInterval = interval;
    }

    @Override
    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    @Override
    @Deprecated
    public HttpSessionContext getSessionContext() {
        return null;
    }

    @Override
    public Object getAttribute(String name) {
        return sessionStorage.getAttribute(this, name);
    }

    @Override
    public Object getValue(String name) {
        return getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // Both name methods ask the storage on every call, so they also show names set through
        // another handle with the same ID.
        return Collections.enumeration(sessionStorage.getAttributeNames(this));
    }

    @Override
    public String[] getValueNames() {
        List<String> names = sessionStorage.getAttributeNames(this);
        // An array sized from the list lets toArray fill it in place.
        return names.toArray(new String[names.size()]);
    }

    @Override
    public void setAttribute(String name, Object value) {
        sessionStorage.setAttribute(this, name, value);
    }

    @Override
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        sessionStorage.removeAttribute(this, name);
    }

    @Override
    public void removeValue(String name) {
        removeAttribute(name);
    }

    @Override
    public void invalidate() {
        // Deletes the whole session from storage. This handle keeps its ID afterwards.
        sessionStorage.deleteSession(this);
    }

    @Override
    public boolean isNew() {
        // False for every handle, including one just returned by a storage's createSession.
        return false;
    }
}
