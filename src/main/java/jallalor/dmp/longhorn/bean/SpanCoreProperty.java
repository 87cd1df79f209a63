/*
 * Carries the three ids a trace passes between processes; Span is built from it, and it can be
 * rebuilt from a Span by copying the same three fields.
 */
package jallalor.dmp.longhorn.bean;

/**
 * 在请求头部中传递的span核心属性（traceId、parentId、id）
 */
public class SpanCoreProperty {
	//事务跟踪Id
	private String traceId;

	//父span的Id
	private String parentId;

	//当前span的Id
	private String id;

	public SpanCoreProperty() {
	}

	public SpanCoreProperty(Span span) {
		this.traceId = span.getTraceId();
		this.parentId = span.getParentId();
		this.id = span.getId();
	}

	/**
	 * 是否已经处于一条事务跟踪流程中：traceId和id都不为空
	 * 
	 * @return
	 */
	public boolean isWithinContext() {
		// Whitespace-only ids count as absent; parentId isn't checked, so a root span with an
		// empty parentId is still in context.
		return (traceId != null) && !"".equals(traceId.trim()) && (id != null) && !"".equals(id.trim());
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
}
