import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jallalor.dmp.longhorn.bean.Span;
import jallalor.dmp.longhorn.bean.SpanCoreProperty;
import jallalor.dmp.longhorn.bean.SpanResultProperty;
import jallalor.dmp.longhorn.core.TraceNodeType;
import jallalor.dmp.longhorn.core.TraceProtocolType;
import jallalor.dmp.longhorn.core.client.ClientRequestAdatper;
import jallalor.dmp.longhorn.core.client.ClientRequestInterceptor;
import jallalor.dmp.longhorn.core.client.ClientResponseInterceptor;
import jallalor.dmp.longhorn.core.client.ClientTracer;
import jallalor.dmp.longhorn.core.server.ServerRequestAdapter;
import jallalor.dmp.longhorn.core.server.ServerRequestInterceptor;
import jallalor.dmp.longhorn.core.server.ServerResponseInterceptor;
import jallalor.dmp.longhorn.core.server.ServerTracer;

/**
 * 一个被跟踪的客户端调用一个被跟踪的服务器（JDK HTTP，127.0.0.1）<br>
 * java -cp target/classes example/TraceExample.java PATH...
 */
public class TraceExample {
	/**
	 * The first three headers carry the span core to the server; RESULT_CODE carries the server's
	 * business code back to the client span.
	 */
	static final String TRACE_ID = "X-Trace-Id";
	static final String PARENT_ID = "X-Parent-Id";
	static final String SPAN_ID = "X-Span-Id";
	static final String RESULT_CODE = "X-Result-Code";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java -cp target/classes example/TraceExample.java PATH...");
			System.exit(2);
		}
		ServerTracer serverTracer = new ServerTracer(url -> true, span -> print("server", span));
		// Port 0 lets the system pick a free port, which is read back through getAddress() when
		// building each URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> serve(serverTracer, exchange));
		server.start();
		try {
			ClientTracer clientTracer = new ClientTracer("user-1", "device-1", url -> true, span -> print("client", span));
			for (String path : args) {
				// Each argument is appended as-is, e.g. /a?status=404&code=7.
				URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
				call(clientTracer, (HttpURLConnection) url.openConnection());
			}
		} finally {
			server.stop(0);
		}
	}

	static void call(ClientTracer tracer, HttpURLConnection conn) throws Exception {
		// Must run before getResponseCode() sends the request, because HttpURLConnection rejects
		// setRequestProperty once connected and the ids would not reach the server.
		new ClientRequestInterceptor(tracer).handle(new ClientRequestAdatper() {
			public String getSpanName() {
				return conn.getURL().getPath();
			}

			public void addSpanIdToRequest(SpanCoreProperty spanCore) {
				conn.setRequestProperty(TRACE_ID, spanCore.getTraceId());
				conn.setRequestProperty(PARENT_ID, spanCore.getParentId());
				conn.setRequestProperty(SPAN_ID, spanCore.getId());
			}

			public String getURI() {
				return conn.getURL().toString();
			}

			public String getNodeType() {
				return TraceNodeType.AppClient.getName();
			}

			public String getProtocol() {
				return TraceProtocolType.HTTP.getName();
			}
		});
		SpanResultProperty result = new SpanResultProperty();
		result.setHttpStatus(conn.getResponseCode());
		result.setResultCode(Integer.parseInt(conn.getHeaderField(RESULT_CODE)));
		conn.disconnect();
		// Closing the span after the response is read makes its elapsed time cover the whole round
		// trip.
		new ClientResponseInterceptor(tracer).handle(() -> result);
	}

	static void serve(ServerTracer tracer, HttpExchange exchange) {
		URI uri = exchange.getRequestURI();
		new ServerRequestInterceptor(tracer).handle(new ServerRequestAdapter() {
			public String getNodeType() {
				return TraceNodeType.WebApp.getName();
			}

			public String getNodeId() {
				return "webapp-1";
			}

			public String getProtocol() {
				return TraceProtocolType.HTTP.getName();
			}

			public SpanCoreProperty getSpanCore() {
				SpanCoreProperty spanCore = new SpanCoreProperty();
				spanCore.setTraceId(exchange.getRequestHeaders().getFirst(TRACE_ID));
				spanCore.setParentId(exchange.getRequestHeaders().getFirst(PARENT_ID));
				spanCore.setId(exchange.getRequestHeaders().getFirst(SPAN_ID));
				return spanCore;
			}

			public String getSpanName() {
				return uri.getPath();
			}

			public String getURL() {
				return uri.toString();
			}
		});
		try {
			// 按请求参数返回http状态和业务代码，例如 ?status=404&code=7
			Map<String, String> query = new HashMap<String, String>();
			if (uri.getQuery() != null) {
				// Example: status=404&code=7 gives {status=404, code=7}; a pair without '=' maps
				// to "", and limit 2 keeps any later '=' inside the value.
				for (String pair : uri.getQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
			}
			// Missing parameters default to 200 and 0.
			int status = Integer.parseInt(query.getOrDefault("status", "200"));
			tracer.setResultCode(Integer.parseInt(query.getOrDefault("code", "0")));
			exchange.getResponseHeaders().set(RESULT_CODE, String.valueOf(tracer.getCurrentSpanResultCode()));
			// Length -1 means no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			new ServerResponseInterceptor(tracer).handle(() -> status);
			// The server tracer doesn't submit by itself; the span goes out only when
			// shouldCurrentSpanSubmit allows it.
			if (tracer.shouldCurrentSpanSubmit()) {
				tracer.submitCurrentSpan();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared on every path because the handler thread serves later exchanges, which would
			// otherwise inherit this span.
			tracer.cleanCurrentSpan();
			tracer.cleanCurrentSpanCore();
		}
	}

	static boolean print(String side, Span span) {
		// Elapsed is responseTime minus requestTime, e.g. 1012 - 1000 gives elapsed=12ms; true is
		// returned as the submitter's result.
		System.out.printf("%s trace=%s parent=%s span=%s name=%s url=%s nodeType=%s nodeId=%s protocol=%s uid=%s device=%s status=%d code=%d elapsed=%dms%n",
				side, span.getTraceId(), span.getParentId(), span.getId(), span.getName(), span.getUrl(), span.getNodeType(), span.getNodeId(), span.getProtocol(),
				span.getUid(), span.getDeviceId(), span.getHttpStatus(), span.getResultCode(), span.getResponseTime() - span.getRequestTime());
		return true;
	}
}
