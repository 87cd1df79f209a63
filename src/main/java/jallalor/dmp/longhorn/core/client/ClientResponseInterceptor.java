/*
 * Finishes the client side of a traced call once the response arrives: stamps the response time
 * and status on this thread's span, submits it, then clears the span.
 */
package jallalor.dmp.longhorn.core.client;

import jallalor.dmp.longhorn.bean.SpanCoreProperty;
import jallalor.dmp.longhorn.bean.SpanResultProperty;
import jallalor.dmp.longhorn.core.ThreadLocalSpanState;

/**
 * This will complete a new span
 * 
 *
 */
public class ClientResponseInterceptor {
	private final ClientTracer clientTracer;

	public ClientResponseInterceptor(ClientTracer clientTracer) {
		this.clientTracer = clientTracer;
	}

	public void handle(ClientResponseAdapter adapter) {
		// 首先判断当前的请求，是否已经跟踪
		SpanCoreProperty spanCore = ThreadLocalSpanState.getCurrentSpanCore();

		// Inside an incoming trace the span is neither submitted nor cleared, so the thread's
		// shared state stays as the server side set it.
		if (clientTracer.isWithinSpanContext(spanCore)) {
			// 已经在一条事务跟踪流程中了，不做处理
			return;
		}
		if (clientTracer.shouldCurrentSpanSubmit()) {
			// 设置响应时间戳
			clientTracer.setResponseTime(System.currentTimeMillis());

			// 添加请求响应的状态
			SpanResultProperty spanResult = adapter.getResultSpanProperty();
			clientTracer.setResponseStatus(spanResult);

			// 上传此次跟踪信息
			clientTracer.submitCurrentSpan();
		}

		// 清除当前的事务属性信息，主要用来清除从request往response传递的span属性
		clientTracer.cleanCurrentSpan();

	}
}
