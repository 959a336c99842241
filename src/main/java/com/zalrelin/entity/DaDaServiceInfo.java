/*
 * A data holder for one entry of the service module. Its name, image URL and target URL have
 * getters, while serviceId can only be set. Fields stay null or 0 until their setters run.
 */
package com.zalrelin.entity;

/**
 * 服务模块information
 */
public class DaDaServiceInfo {
	private int serviceId;
	private String serviceName;
	private String serviceImageUrl;
	private String serviceTargetUrl;

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceImageUrl() {
		return serviceImageUrl;
	}

	public void setServiceImageUrl(String serviceImageUrl) {
		this.serviceImageUrl = serviceImageUrl;
	}

	public String getServiceTargetUrl() {
		return serviceTargetUrl;
	}

	public void setServiceTargetUrl(String serviceTargetUrl) {
		this.serviceTargetUrl = serviceTargetUrl;
	}
}
