/*
 * Entry hook for an incoming request: drops any span left on the thread, then lets ServerTracer
 * decide whether to start one from the request's headers.
 */
package jallalor.dmp.longhorn.core.server;

/**
 * 用于从发送request的时候，服务器端的监测方法<br>
 * 
 *
 */
public class ServerRequestInterceptor {
	private final ServerTracer serverTracer;
	
	public ServerRequestInterceptor(ServerTracer serverTracer){
		this.serverTracer = serverTracer;
	}

	/**
	 * server端的请求拦截<br>
	 * @param adapter
	 */
	public void handle(ServerRequestAdapter adapter){
		//清除当前的Span信息
		serverTracer.cleanCurrentSpan();
		serverTracer.startNewSpan(adapter);
	}
}
