/*
 * Runs before an outgoing request: asks ClientTracer for a span core and, when one is returned,
 * has the adapter write it into the request.
 */
package jallalor.dmp.longhorn.core.client;

import jallalor.dmp.longhorn.bean.SpanCoreProperty;

/**
 * 在发送Request请求之前调用该拦截器，主要作用：.产生新的span信息<br>
 * ．向client的request中添加header
 * 
 *
 */
public class ClientRequestInterceptor {
	private final ClientTracer clientTracer;

	public ClientRequestInterceptor(ClientTracer clientTracer) {
		this.clientTracer = clientTracer;
	}

	/**
	 * 产生新的SpanId信息，并将Span信息添加到了Request的头部<br>
	 * 
	 * @param adapter
	 */
	public void handle(ClientRequestAdatper adapter) {
		SpanCoreProperty spanCore = clientTracer.startNewSpan(adapter);

		// Null means the URL was not sampled, so the request goes out unmarked.
		if (spanCore != null) {
			adapter.addSpanIdToRequest(spanCore);
		}
	}
}
