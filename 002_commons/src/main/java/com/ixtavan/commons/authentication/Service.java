package com.ixtavan.commons.authentication;

import java.io.Serializable;

import lombok.Data;

/**
 * The service, by its URL, that a ticket was issued for.
 */
@Data
public class Service implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
}
