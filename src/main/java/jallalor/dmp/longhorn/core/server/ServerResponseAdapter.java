package jallalor.dmp.longhorn.core.server;

/**
 * 用于ServerResponseInterceptor和ServerTracer之间交换信息
 * 
 *
 */
public interface ServerResponseAdapter {

	/**
	 * 获取httpCode
	 * 
	 * @return
	 */
	public int getHttpStatusCode();
}
