/*
 * Extends the XMemcached client builder so that an operation timeout, 1000 by default, and a whole
 * map of socket options can be set as bean properties before build(). build() creates the client
 * through the parent and then applies the stored timeout to it, while the constructors only pass
 * server addresses and optional weights on to the parent.
 */
package com.ixtavan.commons.lang.utils.cache.memcache;

import com.google.code.yanf4j.core.SocketOption;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;

public class XMemcachedClientBuilderWrapper extends XMemcachedClientBuilder {

	private long opTimeout = 1000L;

	public XMemcachedClientBuilderWrapper() {

	}

	public XMemcachedClientBuilderWrapper(List<InetSocketAddress> addressList, int[] weights) {
		super(addressList, weights);
	}

	public XMemcachedClientBuilderWrapper(List<InetSocketAddress> addressList) {
		super(addressList);
	}

	public XMemcachedClientBuilderWrapper(Map<InetSocketAddress, InetSocketAddress> addressMap, int[] weights) {
		super(addressMap, weights);
	}

	public XMemcachedClientBuilderWrapper(Map<InetSocketAddress, InetSocketAddress> addressMap) {
		super(addressMap);
	}

	public long getOpTimeout() {
		return opTimeout;
	}

	public void setOpTimeout(long opTimeout) {
		this.opTimeout = opTimeout;
	}

	/**
	 * Copies each entry into the parent through setSocketOption, one key at a time; a null map is
	 * ignored and leaves existing options as they were.
	 */
	public void setSocketOptions(Map<SocketOption<?>, Object> socketOptions) {
		if (socketOptions != null) {
			for (SocketOption<?> socketOption : socketOptions.keySet()) {
				this.setSocketOption(socketOption, socketOptions.get(socketOption));
			}
		}
	}

	@Override
	public MemcachedClient build() throws IOException {
		MemcachedClient client = super.build();
		// The timeout is applied after the client is built, so a later setOpTimeout on this
		// builder does not reach clients that already exist.
		client.setOpTimeout(opTimeout);
		return client;
	}
}
