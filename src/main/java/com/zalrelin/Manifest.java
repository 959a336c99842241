/*
 * Holds one custom permission name as a string constant.
 */
package com.zalrelin;

public final class Manifest {

	public static final class permission {
		public static final String zalrelin = "getui.permission.GetuiService.com.zalrelin";
	}
}
