/*
 * Names the trace protocols; HTTP, named "http", is the only one.
 */
package jallalor.dmp.longhorn.core;

public enum TraceProtocolType {
	HTTP("http");
	
	private final String name;
	
	TraceProtocolType(final String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
