package com.ixtavan.commons.session;

import javax.servlet.Filter;

/**
 * The base of the passport client's filters.
 */
public abstract class AbstractConfigurationFilter implements Filter {

}
