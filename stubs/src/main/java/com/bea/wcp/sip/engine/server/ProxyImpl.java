/*
 * Stand-in for the host server's proxy: the runner gives one to each request
 * that the application proxies. Of its members, the filters call only
 * getRecordRoute; every other one throws UnsupportedOperationException.
 */
package com.bea.wcp.sip.engine.server;

import javax.servlet.sip.Proxy;

final class ProxyImpl {
	private ProxyImpl() {
	}

	static Proxy create(boolean recordRoute) {
		return (Proxy) java.lang.reflect.Proxy.newProxyInstance(
				Proxy.class.getClassLoader(), new Class<?>[] { Proxy.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getRecordRoute")) {
						return recordRoute;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
