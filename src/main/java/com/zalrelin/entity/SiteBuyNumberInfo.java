package com.zalrelin.entity;

import java.io.Serializable;

public class SiteBuyNumberInfo implements Serializable {

	public String siteId; //站点 id
	public String siteName; //站点名称
	/**
	 * Kept as the raw JSON text, not a number; empty when absent.
	 */
	public String count; //每站购买人数


}
