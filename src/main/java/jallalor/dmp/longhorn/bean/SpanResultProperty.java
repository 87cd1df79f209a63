/*
 * Holds the two outcome codes of a traced call, the HTTP status and a business result code, for
 * copying onto the current span.
 */
package jallalor.dmp.longhorn.bean;

public class SpanResultProperty {
	//业务代码，具体的业务层面的错误代码
	private int resultCode;
	
	//http response code
	private int httpStatus;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
	
	
}
