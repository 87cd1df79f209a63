package jallalor.dmp.longhorn.core.client;

/**
 * span采样接口定义
 * 
 *
 */
public interface ClientTraceSampling {

	/**
	 * 判断当前的请求是否需要跟踪
	 * 
	 * @param url
	 * @return
	 */
	public boolean sample(String url);
}
