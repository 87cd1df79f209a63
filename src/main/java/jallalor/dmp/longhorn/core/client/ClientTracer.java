/*
 * Starts and finishes client-side spans for outgoing calls, keeping the span in
 * ThreadLocalSpanState between startNewSpan at request time and the response-time setters,
 * submitCurrentSpan and cleanCurrentSpan. A sampled call that is not already inside a trace gets a
 * new root span. Calls made while the thread holds an in-context core, as ServerTracer stores for
 * a traced incoming request, reuse that core instead. Sampling and submission are delegated to the
 * injected strategies.
 */
package jallalor.dmp.longhorn.core.client;

import java.util.UUID;

import jallalor.dmp.longhorn.bean.Span;
import jallalor.dmp.longhorn.bean.SpanCoreProperty;
import jallalor.dmp.longhorn.bean.SpanResultProperty;
import jallalor.dmp.longhorn.core.ThreadLocalSpanState;

/**
 * 用于从client端监测http的耗时调用情况
 * 
 *
 */
public class ClientTracer {
	private ClientTraceSampling clientTraceSampling;
	private ClientSpanSubmitter clientSpanSubmitter;

	// 本地app用户的唯一标识
	private String uid;
	// 设备标识
	private String deviceId;

	/**
	 * Both strategies are required. uid and deviceId become "" when null and are otherwise
	 * trimmed, so " dev1 " is stored as "dev1".
	 */
	public ClientTracer(String uid, String deviceId, ClientTraceSampling clientTraceSampling, ClientSpanSubmitter clientSpanSubmitter) {
		if (clientTraceSampling == null) {
			throw new IllegalArgumentException("sampling can't be null");
		}
		this.clientTraceSampling = clientTraceSampling;

		if (clientSpanSubmitter == null) {
			throw new IllegalArgumentException("submitter can't be null");
		}
		this.clientSpanSubmitter = clientSpanSubmitter;

		if (uid == null) {
			this.uid = "";
		} else {
			this.uid = uid.trim();
		}

		if (deviceId == null) {
			this.deviceId = "";
		} else {
			this.deviceId = deviceId.trim();
		}
	}

	/**
	 * 产生一条新的跟踪信息<br>
	 * 
	 * @param requestAdapter
	 */
	public SpanCoreProperty startNewSpan(ClientRequestAdatper requestAdapter) {
		// 是否跟踪当前的请求，首先判断当前的请求是否需要跟踪
		SpanCoreProperty spanCore = ThreadLocalSpanState.getCurrentSpanCore();
		// The existing core is returned so that its ids are propagated unchanged, and no new span
		// is stored.
		if (isWithinSpanContext(spanCore)) {
			// 已经在一条事务跟踪流程中了,不做跟踪
			return spanCore;
		}
		String url = requestAdapter.getURI();
		if (clientTraceSampling.sample(url)) {
			// 当前的url需要跟踪，产生新的根span
			Span theSpan = new Span();
			theSpan.setTraceId(UUID.randomUUID().toString());
			theSpan.setParentId("");
			theSpan.setId("1");
			theSpan.setUid(uid);
			theSpan.setDeviceId(deviceId);
			theSpan.setNodeId(deviceId);

			theSpan.setUrl(url);
			theSpan.setRequestTime(System.currentTimeMillis());

			theSpan.setName(requestAdapter.getSpanName());
			theSpan.setNodeType(requestAdapter.getNodeType());
			theSpan.setProtocol(requestAdapter.getProtocol());

			// Only the Span goes into thread state; the returned core is meant for the request
			// headers and is not stored as the thread's core.
			ThreadLocalSpanState.setCurrentSpan(theSpan);
			return new SpanCoreProperty(theSpan);
		} else {
			// 不需要跟踪
			this.cleanCurrentSpan();
			return null;
		}
	}

	/**
	 * 设置本次调用的响应时间<br>
	 * 
	 * @param timestamp
	 */
	public void setResponseTime(long timestamp) {
		ThreadLocalSpanState.getCurrentSpan().setResponseTime(timestamp);
	}

	/**
	 * 设置httpStatus和resultCode<br>
	 * 
	 * @param spanResult
	 */
	public void setResponseStatus(SpanResultProperty spanResult) {
		this.setHttpStatus(spanResult.getHttpStatus());
		this.setResultCode(spanResult.getResultCode());
	}

	/**
	 * 设置httpStatus<br>
	 * 
	 * @param status
	 */
	private void setHttpStatus(int status) {
		ThreadLocalSpanState.getCurrentSpan().setHttpStatus(status);
	}

	/**
	 * 设置resultCode<br>
	 * 
	 * @param resultCode
	 */
	private void setResultCode(int resultCode) {
		ThreadLocalSpanState.getCurrentSpan().setResultCode(resultCode);
	}

	/**
	 * 上传本次采样的事务跟踪时间<br>
	 */
	public void submitCurrentSpan() {
		clientSpanSubmitter.submitCurrentSpan(ThreadLocalSpanState.getCurrentSpan());
	}

	/**
	 * 清除当前的事务跟踪信息<br>
	 * 
	 */
	public void cleanCurrentSpan() {
		ThreadLocalSpanState.cleanCurrentSpan();
	}

	/**
	 * 获取核心span属性<br>
	 * 
	 * @return
	 */
	public SpanCoreProperty getCurrentSpanCore() {
		return ThreadLocalSpanState.getCurrentSpanCore();
	}

	/**
	 * 判断是否在span中<br>
	 * 
	 * @param spanCore
	 * @return
	 */
	public boolean isWithinSpanContext(SpanCoreProperty spanCore) {
		if (spanCore == null) {
			return false;
		} else {
			return spanCore.isWithinContext();
		}
	}

	/**
	 * 判断当前的请求是否需要提交<br>
	 * 主要用来在响应请求的时候做判断用
	 * 
	 * @return
	 */
	public boolean shouldCurrentSpanSubmit() {
		SpanCoreProperty spanCore = ThreadLocalSpanState.getCurrentSpanCore();
		if (isWithinSpanContext(spanCore)) {
			return false;
		} else {
			Span currentSpan = ThreadLocalSpanState.getCurrentSpan();
			if (currentSpan == null) {
				return false;
			}
			// Submission needs a trace id that is non-null and non-blank after trimming, so a
			// trace id of "  " returns false.
			if ((currentSpan.getTraceId() != null) && !("".equals(currentSpan.getTraceId().trim())))
				return true;
			else {
				return false;
			}
		}
	}
}
