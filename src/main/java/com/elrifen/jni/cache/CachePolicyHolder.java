/*
 * Picks the cache policy for one request. The request's cache mode selects one of five built-in
 * policies, and a policy set directly on the request then replaces that choice. A mode that
 * matches no case, with no policy on the request, makes construction throw NullPointerException,
 * so a constructed holder never starts with a null policy.
 */
package com.elrifen.jni.cache;

import com.elrifen.home.core.net.okgo.request.base.Request;
import com.elrifen.jni.policy.CachePolicy;
import com.elrifen.jni.policy.DefaultCachePolicy;
import com.elrifen.jni.policy.FirstCacheThenRequestPolicy;
import com.elrifen.jni.policy.IfNoneCachePolicy;
import com.elrifen.jni.policy.NoCachePolicy;
import com.elrifen.jni.policy.RequestFailedReadCachePolicy;

public final class CachePolicyHolder<T> implements Cacheable<T> {
    public final Request<T, ? extends Request> request;
    public CachePolicy<T> policy = null;

	public CachePolicyHolder(Request<T, ? extends Request> request) {
		this.request = request;
		switch (request.getCacheMode()) {
			case DEFAULT:
				this.policy = new DefaultCachePolicy<>(request);
				break;
			case NO_CACHE:
				this.policy = new NoCachePolicy<>(request);
				break;
			case REQUEST_FAILED_READ_CACHE:
				this.policy = new RequestFailedReadCachePolicy<>(request);
				break;
			case IF_NONE_CACHE_REQUEST:
				this.policy = new IfNoneCachePolicy<>(request);
				break;
			case FIRST_CACHE_THEN_REQUEST:
				this.policy = new FirstCacheThenRequestPolicy<>(request);
				break;
		}

		// An explicit policy on the request wins over the one chosen by mode.
		if (request.getCachePolicy() != null) {
			this.policy = request.getCachePolicy();
		}
		if (this.policy == null) {
			throw new NullPointerException("policy == null");
		}
	}

	@Override
	public Object clone() {
		// Rebuilds from the same request, so a mode-based policy is a fresh instance while a
		// policy taken from the request is the same object.
		return new CachePolicyHolder<>(request);
	}
}
