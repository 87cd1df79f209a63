package jallalor.dmp.longhorn.core.client;

import jallalor.dmp.longhorn.bean.SpanResultProperty;

/**
 * 用于ResponseInterceptor和ClientTracer之间的交换数据
 * 
 *
 */
public interface ClientResponseAdapter {

	/**
	 * 获取Response请求返回的结果属性（HTTP Code和业务代码）
	 * 
	 * @return
	 */
	public SpanResultProperty getResultSpanProperty();
}
