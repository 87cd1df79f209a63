package jallalor.dmp.longhorn.core.server;

/**
 * 服务器端采样接口
 * 
 *
 */
public interface ServerTraceSampling {

	/**
	 * 是否需要对当前的请求进行采样
	 * 
	 * @param url
	 * @return
	 */
	public boolean sample(String url);
}
