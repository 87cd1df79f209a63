/*
 * Drives real ClientTracer and ServerTracer instances through their interceptors, using in-memory
 * adapters instead of HTTP. Both tracers share one sampler that records every URL it is asked
 * about and then returns the sample flag. They also share one submitter that collects spans in a
 * list, so each test can check both whether sampling was consulted and what was submitted. Tracing
 * state lives per thread in ThreadLocalSpanState, so it is cleared before every test.
 */
package jallalor.dmp.longhorn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import jallalor.dmp.longhorn.bean.Span;
import jallalor.dmp.longhorn.bean.SpanCoreProperty;
import jallalor.dmp.longhorn.bean.SpanResultProperty;
import jallalor.dmp.longhorn.core.client.ClientRequestAdatper;
import jallalor.dmp.longhorn.core.client.ClientRequestInterceptor;
import jallalor.dmp.longhorn.core.client.ClientResponseInterceptor;
import jallalor.dmp.longhorn.core.client.ClientTracer;
import jallalor.dmp.longhorn.core.server.ServerRequestAdapter;
import jallalor.dmp.longhorn.core.server.ServerRequestInterceptor;
import jallalor.dmp.longhorn.core.server.ServerResponseInterceptor;
import jallalor.dmp.longhorn.core.server.ServerTracer;

/**
 * 通过真实的tracer和拦截器测试客户端和服务器端的跟踪流程
 */
public class TracerTest {
	private final List<String> sampledUrls = new ArrayList<String>();
	private final List<Span> submitted = new ArrayList<Span>();
	private boolean sample = true;

	/**
	 * The padded uid and device id let the tests check that the client tracer trims them.
	 */
	private ClientTracer clientTracer = new ClientTracer(" u1 ", " dev1 ", url -> sampledUrls.add(url) && sample, span -> submitted.add(span));
	private ServerTracer serverTracer = new ServerTracer(url -> sampledUrls.add(url) && sample, span -> submitted.add(span));

	/**
	 * Without this, a span left by one test on the same thread would be seen by the next test as
	 * an incoming trace.
	 */
	@Before
	public void resetThread() {
		ThreadLocalSpanState.cleanCurrentSpan();
		ThreadLocalSpanState.cleanCurrentSpanCore();
	}

	/**
	 * Captures the core the client interceptor hands over instead of writing headers; headerAdded
	 * stays false when the call is not traced.
	 */
	private static class ClientRequest implements ClientRequestAdatper {
		SpanCoreProperty header;
		boolean headerAdded;

		public String getSpanName() {
			return "order";
		}

		public void addSpanIdToRequest(SpanCoreProperty spanCore) {
			header = spanCore;
			headerAdded = true;
		}

		public String getURI() {
			return "http://127.0.0.1/order";
		}

		public String getNodeType() {
			return TraceNodeType.AppClient.getName();
		}

		public String getProtocol() {
			return TraceProtocolType.HTTP.getName();
		}
	}

	/**
	 * Supplies fixed incoming ids, playing the role of headers read from a request.
	 */
	private static class ServerRequest implements ServerRequestAdapter {
		final SpanCoreProperty core = new SpanCoreProperty();

		ServerRequest(String traceId, String parentId, String id) {
			core.setTraceId(traceId);
			core.setParentId(parentId);
			core.setId(id);
		}

		public String getNodeType() {
			return TraceNodeType.WebApp.getName();
		}

		public String getNodeId() {
			return "web1";
		}

		public String getProtocol() {
			return TraceProtocolType.HTTP.getName();
		}

		public SpanCoreProperty getSpanCore() {
			return core;
		}

		public String getSpanName() {
			return "/pay";
		}

		public String getURL() {
			return "/pay?x=1";
		}
	}

	/**
	 * Runs a whole client call: open the span, build a result with the given status and code, then
	 * close the span through the response interceptor.
	 */
	private void clientCall(ClientRequest request, int httpStatus, int resultCode) {
		new ClientRequestInterceptor(clientTracer).handle(request);
		SpanResultProperty result = new SpanResultProperty();
		result.setHttpStatus(httpStatus);
		result.setResultCode(resultCode);
		new ClientResponseInterceptor(clientTracer).handle(() -> result);
	}

	@Test
	public void clientSubmitsSampledSpanWithResponse() {
		long before = System.currentTimeMillis();
		ClientRequest request = new ClientRequest();
		clientCall(request, 404, 7);

		// Throws if the generated traceId isn't a UUID string; a new trace starts with an empty
		// parentId and id "1".
		UUID.fromString(request.header.getTraceId());
		assertEquals("", request.header.getParentId());
		assertEquals("1", request.header.getId());
		assertEquals(1, submitted.size());
		Span span = submitted.get(0);
		assertEquals(request.header.getTraceId(), span.getTraceId());
		assertEquals("u1", span.getUid());
		assertEquals("dev1", span.getDeviceId());
		// The client tracer reports the device id as its node id.
		assertEquals("dev1", span.getNodeId());
		assertEquals("http://127.0.0.1/order", span.getUrl());
		assertEquals("order", span.getName());
		assertEquals("client", span.getNodeType());
		assertEquals("http", span.getProtocol());
		assertTrue(span.getRequestTime() >= before && span.getResponseTime() >= span.getRequestTime());
		assertEquals(404, span.getHttpStatus());
		assertEquals(7, span.getResultCode());
		// After the response the thread's current span is reset, so its traceId reads null.
		assertNull(ThreadLocalSpanState.getCurrentSpan().getTraceId());
	}

	@Test
	public void clientSkipsUrlTheSamplingRefuses() {
		sample = false;
		ClientRequest request = new ClientRequest();
		clientCall(request, 200, 0);

		assertFalse(request.headerAdded);
		assertTrue(submitted.isEmpty());
	}

	@Test
	public void clientInsideTracedServerRequestPassesTheCoreOn() {
		ServerRequest incoming = new ServerRequest("t1", "1", "2");
		new ServerRequestInterceptor(serverTracer).handle(incoming);
		// Drops the URL the server side sampled, so the asserts below see only client sampling.
		sampledUrls.clear();
		ClientRequest request = new ClientRequest();
		clientCall(request, 200, 0);

		// Inside a traced server request, the client reuses the very same core object, asks for no
		// sampling and submits nothing.
		assertSame(incoming.core, request.header);
		assertTrue(sampledUrls.isEmpty());
		assertTrue(submitted.isEmpty());
	}

	@Test
	public void clientStartsOwnTraceWhenIncomingTraceIdIsBlank() {
		new ServerRequestInterceptor(serverTracer).handle(new ServerRequest(" ", "1", "2"));
		ClientRequest request = new ClientRequest();
		clientCall(request, 200, 0);

		// A blank incoming traceId counts as no context, so the client starts and submits its own
		// trace.
		assertNotEquals(" ", request.header.getTraceId());
		assertEquals(1, submitted.size());
	}

	@Test
	public void serverSubmitsTracedSampledRequest() {
		new ServerRequestInterceptor(serverTracer).handle(new ServerRequest("t1", "1", "2"));
		serverTracer.setResultCode(9);
		new ServerResponseInterceptor(serverTracer).handle(() -> 500);

		assertEquals(9, serverTracer.getCurrentSpanResultCode());
		assertEquals("t1", serverTracer.getCurrentSpanTraceId());
		// The server tracer doesn't submit on the response; the test checks
		// shouldCurrentSpanSubmit and submits by hand, as the example handler does.
		assertTrue(serverTracer.shouldCurrentSpanSubmit());
		serverTracer.submitCurrentSpan();
		assertEquals(1, submitted.size());
		Span span = submitted.get(0);
		// The server span keeps the incoming ids unchanged rather than making new ones.
		assertEquals("t1", span.getTraceId());
		assertEquals("1", span.getParentId());
		assertEquals("2", span.getId());
		assertEquals("/pay?x=1", span.getUrl());
		assertEquals("/pay", span.getName());
		assertEquals("web1", span.getNodeId());
		assertEquals("webapp", span.getNodeType());
		assertEquals("http", span.getProtocol());
		assertEquals(500, span.getHttpStatus());
		assertEquals(9, span.getResultCode());
		assertTrue(span.getResponseTime() >= span.getRequestTime() && span.getRequestTime() > 0);
	}

	@Test
	public void serverDoesNotSubmitUntracedOrUnsampledRequest() {
		ServerRequestInterceptor interceptor = new ServerRequestInterceptor(serverTracer);
		interceptor.handle(new ServerRequest("t1", "1", "2"));
		interceptor.handle(new ServerRequest(null, null, null));
		assertFalse(serverTracer.shouldCurrentSpanSubmit());
		interceptor.handle(new ServerRequest("t1", "1", " "));
		assertFalse(serverTracer.shouldCurrentSpanSubmit());
		interceptor.handle(new ServerRequest(" ", "1", "2"));
		assertFalse(serverTracer.shouldCurrentSpanSubmit());
		// Only the first, fully traced request reached the sampler; a null or blank traceId or id
		// skips sampling altogether.
		assertEquals(1, sampledUrls.size());

		// A traced request that the sampler refuses is not submitted either.
		sample = false;
		interceptor.handle(new ServerRequest("t1", "1", "2"));
		assertFalse(serverTracer.shouldCurrentSpanSubmit());
	}
}
