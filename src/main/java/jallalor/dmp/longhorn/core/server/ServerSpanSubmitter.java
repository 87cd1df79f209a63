/*
 * Receives the finished server span passed by ServerTracer.submitCurrentSpan.
 */
package jallalor.dmp.longhorn.core.server;

import jallalor.dmp.longhorn.bean.Span;

public interface ServerSpanSubmitter {
	/**
	 * 上传本次跟踪请求采样的信息<br>
	 */
	public void submitCurrentSpan(Span theSpan);
}
