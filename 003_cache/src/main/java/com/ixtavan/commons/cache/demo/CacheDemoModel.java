/*
 * The result of the demo cached lookups: an id and a name, with accessors made by Lombok.
 */
package com.ixtavan.commons.cache.demo;

import lombok.Data;

@Data
public class CacheDemoModel {
	private Long id;
	private String name;
}
