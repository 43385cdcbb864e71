/*
 * Carries the result of an authentication check: a new-login flag, the target service and a chain
 * of authentications. It derives user and account details from the first entry of that chain.
 * Every derived getter reads index 0, so the chain must be set to a non-empty list before any of
 * them is called.
 */
package com.ixtavan.commons.authentication;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Assertion implements Serializable{
    private static final long serialVersionUID = -8218650240428245287L;
    
    private boolean fromNewLogin;
    private Service service;
    private List<Authentication> chainedAuthentications;

    public boolean isFromNewLogin() {
        return this.fromNewLogin;
    }

    public void setFromNewLogin(boolean fromNewLogin) {
        this.fromNewLogin = fromNewLogin;
    }

    public Service getService() {
        return this.service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public List<Authentication> getChainedAuthentications() {
        return this.chainedAuthentications;
    }

    public void setChainedAuthentications(List<Authentication> chainedAuthentications) {
        this.chainedAuthentications = chainedAuthentications;
    }

    /**
     * Returns the principal id of the first authentication. An empty chain throws
     * IndexOutOfBoundsException, and an unset chain throws NullPointerException.
     */
    public String getUsername() {
        return this.chainedAuthentications.get(0).getPrincipal().getId();
    }
    
    public Object getAccountId() {
        return this.chainedAuthentications.get(0).getAttributes().get("accountId");
    }
    
    public Object getAccountNumber() {
        return this.chainedAuthentications.get(0).getAttributes().get("accountNumber");
    }
    
    public Object getOrgCascadeAccountId() {
    	return this.chainedAuthentications.get(0).getAttributes().get("orgCascadeAccountId");
    }
    
    /**
     * Unlike the other attribute getters, this one calls toString. A null accountMobile attribute
     * therefore throws NullPointerException instead of returning null.
     */
    public String getAccountMobile() {
    	return this.chainedAuthentications.get(0).getAttributes().get("accountMobile").toString();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
