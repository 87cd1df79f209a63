/*
 * Exit hook for a handled request: records the HTTP status and the current time on the thread's
 * span. It neither submits nor clears the span.
 */
package jallalor.dmp.longhorn.core.server;

/**
 * 用于服务器端响应后，进行的响应拦截<br>
 * 
 *
 */
public class ServerResponseInterceptor {
	private final ServerTracer serverTracer;
	
	public ServerResponseInterceptor(ServerTracer serverTracer){
		this.serverTracer = serverTracer;
	}
	
	/**
	 * 服务器端的响应拦截
	 * @param adapter
	 */
	public void handle(ServerResponseAdapter adapter){
		serverTracer.setStatusCode(adapter.getHttpStatusCode());
		serverTracer.setResponseTime(System.currentTimeMillis());
	}
}
