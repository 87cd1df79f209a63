/*
 * Mutable record of one traced call. A tracer creates it by copying traceId, parentId and id from
 * a SpanCoreProperty. On the request it fills in the node, user, URL and name fields, and on the
 * response the times, HTTP status and business code, before handing the span to the submitter.
 */
package jallalor.dmp.longhorn.bean;

/**
 * 一次调用的跟踪信息，由ClientTracer或ServerTracer填写，交给submitter上传
 */
public class Span {
	//事务跟踪Id
	private String traceId;

	//父span的Id
	private String parentId;

	//当前span的Id
	private String id;

	//app用户的唯一标识
	private String uid;

	//设备标识
	private String deviceId;

	//节点Id
	private String nodeId;

	//节点类型
	private String nodeType;

	//协议
	private String protocol;

	//请求的url地址
	private String url;

	//span名称
	private String name;

	//请求时间戳
	private long requestTime;

	//响应时间戳
	private long responseTime;

	//http response code
	private int httpStatus;

	//业务代码
	private int resultCode;

	/**
	 * Leaves every String null and every number 0 until setters fill them.
	 */
	public Span() {
	}

	/**
	 * 从请求带来的核心属性中取得traceId、parentId和id
	 * 
	 * @param spanCore
	 */
	public Span(SpanCoreProperty spanCore) {
		// Only the three ids are copied; uid, node, URL, name, times and codes stay null or 0
		// until the tracer sets them.
		this.traceId = spanCore.getTraceId();
		this.parentId = spanCore.getParentId();
		this.id = spanCore.getId();
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * The tests compare these times with System.currentTimeMillis(), so they are millisecond
	 * timestamps, and elapsed time is their difference.
	 */
	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * Reads 0 when no code was set, the same value the example uses as its default code.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
