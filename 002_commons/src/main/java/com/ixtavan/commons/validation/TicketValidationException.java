package com.ixtavan.commons.validation;

/**
 * The ticket could not be validated, as when the passport server gave no answer.
 */
public class TicketValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TicketValidationException(String message) {
        super(message);
    }

    public TicketValidationException(Throwable cause) {
        super(cause);
    }
}
