/*
 * Lists the kinds of node a trace passes through, each carrying a lowercase name returned by
 * getName.
 */
package jallalor.dmp.longhorn.core;

public enum TraceNodeType {
	//客户端应用
	AppClient("client"),
	
	//NGINX应用服务器
	Nginx("nginx"),
	
	//web应用服务器
	WebApp("webapp");
	
	private final String name;
	
	TraceNodeType(final String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
