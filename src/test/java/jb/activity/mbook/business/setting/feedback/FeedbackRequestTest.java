package jb.activity.mbook.business.setting.feedback;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrobex.StandInRule;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.ToastMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Feedback as FeedBackActivity sends it (request 4025, the text URL-encoded in "cont"): the server
 * keeps the text and answers the toast (30001) whose offsetX 1 closes the form; an empty text is
 * not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void feedbackReachesTheServerAndIsAcknowledged() throws Exception {
		String text = "mTitle:下载失败#其他问题 mContent:第三章下载到一半就停了 mContact:12345@example.com";
		ToastMessage reply = send(text);
		assertEquals(30001, reply.getType());
		assertEquals(1, reply.getOffsetX());
		assertTrue(reply.getText().length() > 0);
		assertEquals(1, standIn.server.feedbackReceived().size());
		assertEquals(text, standIn.server.feedbackReceived().get(0));

		assertEquals(0, send("").getOffsetX());
		assertEquals(1, standIn.server.feedbackReceived().size());
	}

	private static ToastMessage send(String content) throws Exception {
		final AtomicReference<Control> result = new AtomicReference<Control>();
		ProtocolRequest request = new ProtocolRequest(4025);
		request.addParam("cont", URLEncoder.encode(content, "utf-8"));
		request.setCacheEnabled(false);
		request.setListener(new RequestListener() {
			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void onResponse(ProtocolRequest p, Control control) {
				result.set(control);
			}

			@Override
			public void onNetworkError(ProtocolRequest p) {
			}

			@Override
			public void onError(ProtocolRequest p) {
			}

			@Override
			public void onFinish(ProtocolRequest p) {
			}
		}, true);
		request.send();
		waitFor(() -> result.get() != null);
		return (ToastMessage) result.get();
	}
}
