/*
 * Shared names for the ticket, service, logout and appId request parameters, principal attribute
 * keys, an integer status code and two cookie domains; the filter, the logout handler and the
 * ticket validator read these so each side uses the same keys.
 */
package com.ixtavan.commons.constant;

public class Constant {
    /**
     * Name of the ticket parameter, checked by the filter and the logout handler and sent to the
     * passport server during validation.
     */
    public static final String ARTIFACTPARAMETERNAME = "pp_ticket";
    public static final String SERVICEPARAMETERNAME = "service";
    public static final String TARGET_SERVICE_PARAMETER_NAME = "targetService";
    public static final String LOGOUTPARAMETERNAME = "logoutRequest";
    public static final String APPID = "appId";

    // principal parameter name
    public static final String PRINCIPAL_ACCOUNTID = "accountId";
    public static final String PRINCIPAL_ACCOUNTNUMBER = "accountNumber";
    public static final String PRINCIPAL_ORG_CASCADE_ACCOUNTID = "orgCascadeAccountId";
    public static final String PRINCIPAL_ACCOUNT_MOBILE = "accountMobile";
    public static final String PRINCIPAL_ORG_ACCOUNT = "orgAccount";
    public static final String PRINCIPAL_ORG_CASCADE_ACCOUNT = "orgCascadeAccount";

    public static final int TOKEN_INVALID = 2100009999;

    /**
     * 主站domain
     */
    public static final String GENSHUIXUE_DOMAIN = ".portal.example";
    /**
     * 服务器domain
     */
    public static final String BAIJIAHULIAN_DOMAIN = ".corp.example";
}
