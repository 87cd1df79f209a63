package jallalor.dmp.longhorn.core.client;

import jallalor.dmp.longhorn.bean.SpanCoreProperty;

/**
 * 用于RequestInterceptor和ClientTracer之间的数据交换
 * 
 *
 */
public interface ClientRequestAdatper {

	/**
	 * 获取请求的SpanName
	 * 
	 * @return
	 */
	public String getSpanName();

	/**
	 * 添加SpanId到request的头部
	 * 
	 * @param spanCore
	 */
	public void addSpanIdToRequest(SpanCoreProperty spanCore);

	/**
	 * 获取当前的URI地址
	 * 
	 * @return
	 */
	public String getURI();
	

	/**
	 * 获取NodeType
	 * 
	 * @return
	 */
	public String getNodeType();

	/**
	 * 获取Protocol
	 * 
	 * @return
	 */
	public String getProtocol();
}
