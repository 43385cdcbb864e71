/*
 * The argument object of the demo lookups. Lombok's @Data gives it accessors plus equals, hashCode
 * and toString over id and name.
 */
package com.ixtavan.commons.cache.demo;

import lombok.Data;

@Data
public class CacheDemoParams {
	private Long id;
	private String name;
}
