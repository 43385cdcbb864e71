package com.ixtavan.commons.authentication;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * One authentication of a principal, with the account values under Constant's PRINCIPAL_ names.
 */
@Data
public class Authentication implements Serializable {
    private static final long serialVersionUID = 1L;

    private Principal principal;
    private Map<String, Object> attributes;
}
