package com.ixtavan.commons.authentication;

import java.io.Serializable;

import lombok.Data;

/**
 * The signed-in user, by user name.
 */
@Data
public class Principal implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
}
