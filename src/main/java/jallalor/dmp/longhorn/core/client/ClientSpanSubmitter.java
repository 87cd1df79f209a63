package jallalor.dmp.longhorn.core.client;

import jallalor.dmp.longhorn.bean.Span;

/**
 * 跟踪信息的上传类，用于跟踪数据的上传
 * 
 *
 */
public interface ClientSpanSubmitter {

	/**
	 * 当从本地调用远程server成功后，调用此方法上传本次跟踪信息<br>
	 * 
	 * @param span
	 * @return
	 */
	public boolean submitCurrentSpan(Span span);
}
