/*
 * Manages the server-side span of an incoming request in ThreadLocalSpanState. startNewSpan stores
 * the core taken from the request. When that core shows the caller is tracing and the URL passes
 * sampling, it also stores a new Span built from the core. The response setters then update that
 * span, and submitCurrentSpan hands it to the submitter. Other code on the thread may set a
 * business result code or read the trace id in the meantime.
 */
package jallalor.dmp.longhorn.core.server;

import jallalor.dmp.longhorn.bean.Span;
import jallalor.dmp.longhorn.bean.SpanCoreProperty;
import jallalor.dmp.longhorn.core.ThreadLocalSpanState;

/**
 * server端响应监控<br>
 * 
 *
 */
public class ServerTracer {
	private final ServerTraceSampling serverTraceSampling;
	private final ServerSpanSubmitter serverSpanSubmitter;

	public ServerTracer(ServerTraceSampling serverTraceSampling, ServerSpanSubmitter serverSpanSubmitter) {
		if (serverTraceSampling == null) {
			throw new IllegalArgumentException("sampling can't be null");
		}
		this.serverTraceSampling = serverTraceSampling;

		if (serverSpanSubmitter == null) {
			throw new IllegalArgumentException("submitter can't be null");
		}
		this.serverSpanSubmitter = serverSpanSubmitter;
	}

	/**
	 * 清除当前span信息<br>
	 * 
	 */
	public void cleanCurrentSpan() {
		ThreadLocalSpanState.cleanCurrentSpan();
	}

	/**
	 * 清除span的core属性信息
	 */
	public void cleanCurrentSpanCore() {
		ThreadLocalSpanState.cleanCurrentSpanCore();
	}
	
	/**
	 * 设置当前的core属性
	 * 
	 * @param spanCore
	 */
	private void setCurrentSpanCore(SpanCoreProperty spanCore){
		ThreadLocalSpanState.setCurrentSpanCore(spanCore);
	}

	/**
	 * 开始记录事务请求监控<br>
	 */
	public void startNewSpan(ServerRequestAdapter adapter) {
		SpanCoreProperty spanCore = adapter.getSpanCore();
		// The incoming core is stored before any check, even when it is null or not traced.
		// ClientTracer calls on this thread then treat an in-context core as an ongoing trace, and
		// a null core clears the slot.
		setCurrentSpanCore(spanCore);
		// Only requests that already carry a trace are recorded. The server never starts a root
		// trace, so a sampled URL without one still ends with the span cleared.
		if (this.isRequestTraced(spanCore)) {
			if (serverTraceSampling.sample(adapter.getURL())) {
				Span theSpan = new Span(spanCore);
				theSpan.setUrl(adapter.getURL());
				theSpan.setRequestTime(System.currentTimeMillis());
				theSpan.setName(adapter.getSpanName());
				theSpan.setNodeId(adapter.getNodeId());
				theSpan.setNodeType(adapter.getNodeType());
				theSpan.setProtocol(adapter.getProtocol());
				
				ThreadLocalSpanState.setCurrentSpan(theSpan);
			} else {
				this.cleanCurrentSpan();
			}
		} else {
			this.cleanCurrentSpan();
		}
	}

	/**
	 * 判断当前的request是否被跟踪，如果http头部已经被标记了跟踪信息，那么，肯定是被跟踪的<br>
	 * 获取当前的核心属性信息，判断每一个属性值是否已经设置，已经设置，则是已经被跟踪了，否则，没有采样
	 * 
	 * @return
	 */
	public boolean isRequestTraced(SpanCoreProperty spanCore) {
		if (spanCore == null) {
			return false;
		}
		return spanCore.isWithinContext();
	}

	/**
	 * 获取当前的CurrentSpan是否可以提交<br>
	 * 
	 * @return
	 */
	public boolean shouldCurrentSpanSubmit() {
		Span currentSpan = ThreadLocalSpanState.getCurrentSpan();
		if (currentSpan == null) {
			return false;
		}
		// Same non-blank trace id rule as on the client side; unlike there, the stored core is not
		// consulted.
		if ((currentSpan.getTraceId() != null) && !("".equals(currentSpan.getTraceId().trim())))
			return true;
		else {
			return false;
		}
	}

	/**
	 * 提交当前span的请求信息<br>
	 */
	public void submitCurrentSpan() {
		serverSpanSubmitter.submitCurrentSpan(ThreadLocalSpanState.getCurrentSpan());
	}

	/**
	 * 设置当前的状态码<br>
	 * 
	 * @param statusCode
	 */
	public void setStatusCode(int statusCode) {
		ThreadLocalSpanState.getCurrentSpan().setHttpStatus(statusCode);
	}

	/**
	 * 设置响应时间<br>
	 * 
	 * @param timestamp
	 */
	public void setResponseTime(long timestamp) {
		ThreadLocalSpanState.getCurrentSpan().setResponseTime(timestamp);
	}

	/**
	 * 设置业务代码<br>
	 * 主要留给外部的业务服务层设置自己的业务代码使用<br>
	 * 
	 * @param resultCode
	 */
	public void setResultCode(int resultCode) {
		// Business code can set this while handling the request; it writes to the thread's current
		// span.
		ThreadLocalSpanState.getCurrentSpan().setResultCode(resultCode);
	}

	/**
	 * 获取当前span的返回代码<br>
	 * 
	 * @return
	 */
	public int getCurrentSpanResultCode() {
		return ThreadLocalSpanState.getCurrentSpan().getResultCode();
	}
	
	public String getCurrentSpanTraceId(){
		return ThreadLocalSpanState.getTraceId();
	}
}
