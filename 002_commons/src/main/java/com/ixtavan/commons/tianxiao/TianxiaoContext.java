/*
 * Static typed accessors for org id, org cascade id and org cascade auth values, kept in the
 * PPWebContext store under fixed keys; each getter asks for the same type its setter writes.
 */
package com.ixtavan.commons.tianxiao;

import com.ixtavan.commons.config.PPWebContext;

public class TianxiaoContext extends PPWebContext {

	private static final String ORG_ID = "org_id";
	private static final String ORG_CASCADE_ID = "org_cascade_id";
	private static final String ORG_CASCADE_AUTH = "org_cascade_AUTH";
	/**
	 * Left empty, so none of these keys is in the store until a setter writes it.
	 */
	@Override
	protected void init() {

	}
	

	public static void setOrgId(final Integer orgId) {
		set(ORG_ID, orgId);
	}

	public static Integer getOrgId() {
		return get(ORG_ID, Integer.class);
	}
	

	public static void setOrgCascadeId(final Long orgCascadeId) {
		set(ORG_CASCADE_ID, orgCascadeId);
	}

	public static Long getOrgCascadeId() {
		return get(ORG_CASCADE_ID, Long.class);
	}
	public static void setOrgCascadeAuth(final String orgCascadeAuth) {
		set(ORG_CASCADE_AUTH, orgCascadeAuth);
	}

	public static String getOrgCascadeAuth() {
		return get(ORG_CASCADE_AUTH, String.class);
	}

	

}
