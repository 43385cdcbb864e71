package com.ixtavan.commons.authentication;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * The passport server's answer to a validation: code 0 for a valid ticket, Constant.TOKEN_INVALID
 * otherwise; data holds the account values under Constant's PRINCIPAL_ names.
 */
@Data
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private Map<String, Object> data;
}
