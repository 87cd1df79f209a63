package jallalor.dmp.longhorn.core.server;

import jallalor.dmp.longhorn.bean.SpanCoreProperty;

/**
 * 用于ServerRequestInterceptor和ServerTracer之间交互数据
 * 
 *
 */
public interface ServerRequestAdapter {
	
	/**
	 * 获取当前的节点类型
	 * 
	 * @return
	 */
	public String getNodeType();
	
	/**
	 * 获取当前节点Id
	 * 
	 * @return
	 */
	public String getNodeId();
	
	/**
	 * 获取当前Protocol
	 * 
	 * @return
	 */
	public String getProtocol();

	/**
	 * 获取SpanCoreProperty信息，从外部的请求头部进行提取<br>
	 * 
	 * @return
	 */
	public SpanCoreProperty getSpanCore();

	/**
	 * 获取SpanName，用于定义本次跟踪的span名称
	 * 
	 * @return
	 */
	public String getSpanName();

	/**
	 * 获取此次调用的url请求地址
	 * 
	 * @return
	 */
	public String getURL();

}
