package com.norrobex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrobex.AppConfig;
import com.norrobex.StandInRule;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.message.ResultMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/**
 * Requests go through the app's own path (ProtocolRequest.send → RequestManager → HTTP →
 * ProtocolParser → listener) to the stand-in server, and each outcome reaches its listener slot.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void repliesReachTheControlSlotParsedByIdOrByType() throws Exception {
		// A numbered request: funid in the query, the reply parsed by its id (11: version check).
		ProtocolRequest check = new ProtocolRequest(11);
		check.addParam("versioncode", 0);
		Recorder version = send(check);
		assertEquals("[response, finish]", version.calls.toString());
		ResultMessage result = (ResultMessage) version.controls.get(0);
		assertEquals(2, result.getCode());
		assertTrue(result.getTitle(), result.getTitle().startsWith(standIn.server.baseUrl()));

		// A JSON request: a relative path against the JSON API base, the body as one ControlKey.
		HttpRequest topics = new HttpRequest();
		topics.setMethod(HttpRequest.HttpMethod.GET);
		topics.setUrl("/func/specialList?");
		topics.addParam("page", 1);
		Recorder json = send(topics);
		assertEquals("[response, finish]", json.calls.toString());
		JSONObject page = new JSONObject(((ControlKey) json.controls.get(0)).getKey());
		assertEquals(1, page.getInt("page"));
		assertTrue(page.getJSONArray("data").length() > 0);
	}

	@Test
	public void failuresReachTheirOwnSlotsAndTheEndComesLast() throws Exception {
		// An unknown protocol number: HTTP 404 → server-failure slot with the status.
		ProtocolRequest unknown = new ProtocolRequest(999999);
		Recorder notFound = send(unknown);
		assertEquals("[error, finish]", notFound.calls.toString());
		assertEquals(404, unknown.getStatusCode());

		// A server that is down (a closed port) → network-failure slot.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		AppConfig.setServer("http://127.0.0.1:" + port);
		Recorder down = send(new ProtocolRequest(11));
		assertEquals("[network, finish]", down.calls.toString());
	}

	private static Recorder send(ProtocolRequest request) throws InterruptedException {
		Recorder recorder = new Recorder();
		request.setListener(recorder);
		request.send();
		assertTrue("the end slot was not reached", recorder.end.await(20, TimeUnit.SECONDS));
		return recorder;
	}

	/** Writes down which slot was called, in order; the end slot opens the latch. */
	private static class Recorder implements RequestListener {
		final List<String> calls = new ArrayList<String>();
		final List<Control> controls = new ArrayList<Control>();
		final CountDownLatch end = new CountDownLatch(1);

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public synchronized void onResponse(ProtocolRequest request, Control control) {
			calls.add("response");
			controls.add(control);
		}

		@Override
		public synchronized void onNetworkError(ProtocolRequest request) {
			calls.add("network");
		}

		@Override
		public synchronized void onError(ProtocolRequest request) {
			calls.add("error");
		}

		@Override
		public synchronized void onFinish(ProtocolRequest request) {
			calls.add("finish");
			end.countDown();
		}
	}
}
