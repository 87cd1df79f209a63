/*
 * Keeps one Span and one SpanCoreProperty per thread, shared by the client and server tracers so
 * that request and response handling on the same thread see the same trace. Each holder lazily
 * creates a fresh instance, so get never yields null, and a remove only resets the thread's value.
 */
package jallalor.dmp.longhorn.core;

import jallalor.dmp.longhorn.bean.Span;
import jallalor.dmp.longhorn.bean.SpanCoreProperty;

public class ThreadLocalSpanState {
	private static final ThreadLocal<Span> currentSpan = new ThreadLocal<Span>() {
		@Override
		protected Span initialValue() {
			return new Span();
		}
	};

	private static final ThreadLocal<SpanCoreProperty> currentSpanCore = new ThreadLocal<SpanCoreProperty>() {
		@Override
		protected SpanCoreProperty initialValue() {
			return new SpanCoreProperty();
		}
	};

	/**
	 * 获取当前的Span属性监控信息
	 * 
	 * @return
	 */
	public static Span getCurrentSpan() {
		return currentSpan.get();
	}

	/**
	 * 设置当前的Span属性监控信息
	 * 
	 * @param span
	 */
	public static void setCurrentSpan(Span span) {
		// Passing null resets the slot, and the next read then returns a newly created Span
		// instead of null.
		if (span == null)
			currentSpan.remove();
		else
			currentSpan.set(span);
	}

	/**
	 * 获取当前请求的核心属性信息
	 * 
	 * @return
	 */
	public static SpanCoreProperty getCurrentSpanCore() {
		return currentSpanCore.get();
	}

	/**
	 * 设置Core核心属性信息
	 * 
	 * @param spanCore
	 */
	public static void setCurrentSpanCore(SpanCoreProperty spanCore) {
		if (spanCore == null) {
			currentSpanCore.remove();
		} else
			currentSpanCore.set(spanCore);
	}

	/**
	 * 清除当前span属性信息
	 */
	public static void cleanCurrentSpan() {
		currentSpan.remove();
	}

	/**
	 * 清除当前span的核心属性信息
	 */
	public static void cleanCurrentSpanCore() {
		currentSpanCore.remove();
	}

	public static void setResultCode(int resultCode){
		if (currentSpan.get() != null) {
			currentSpan.get().setResultCode(resultCode);
		}
	}
	
	/**
	 * Reads the trace id of this thread's current span; ServerTracer exposes it through
	 * getCurrentSpanTraceId.
	 */
	public static String getTraceId(){
		String traceId = "";
		if (currentSpan.get() != null) {
			traceId = currentSpan.get().getTraceId();
		}
		return traceId;
	}
}
