// Stand-in for the Umeng update SDK: the newer version found in the update feed.
package com.umeng.update;

public class UpdateResponse {

	public String version;
	public String updateLog;
}
