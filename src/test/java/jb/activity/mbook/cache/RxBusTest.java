package jb.activity.mbook.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

	private final CompositeDisposable subscriptions = new CompositeDisposable();

	@After
	public void disposeAll() {
		subscriptions.dispose();
	}

	private Consumer<Object> collect(final List<Object> into) {
		return new Consumer<Object>() {
			@Override
			public void accept(Object event) {
				into.add(event);
			}
		};
	}

	@Test
	public void postReachesCurrentSubscribersOnMainThreadButKeepsNoHistory() {
		RxBus bus = RxBus.getInstance();
		assertFalse(bus.hasSubscribers());
		List<Object> early = new ArrayList<>();
		subscriptions.add(bus.observe().observeOn(AndroidSchedulers.mainThread()).subscribe(collect(early)));
		assertTrue(bus.hasSubscribers());

		bus.post("first");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.<Object>asList("first"), early);

		// No replay: a late subscriber sees only what is posted after it joined.
		List<Object> late = new ArrayList<>();
		subscriptions.add(bus.observe().subscribe(collect(late)));
		assertTrue(late.isEmpty());
		bus.post(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.<Object>asList("first", 2), early);
		assertEquals(Arrays.<Object>asList(2), late);

		subscriptions.clear();
		assertFalse(bus.hasSubscribers());
		bus.post("after");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, early.size());
	}

	@Test
	public void postFromInsideAHandlerWaitsUntilTheCurrentEventHasReachedEveryone() {
		final RxBus bus = RxBus.getInstance();
		final List<Object> seen = new ArrayList<>();
		subscriptions.add(bus.observe().subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object event) {
				seen.add("A:" + event);
				if ("ping".equals(event)) {
					bus.post("pong");
				}
			}
		}));
		subscriptions.add(bus.observe().subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object event) {
				seen.add("B:" + event);
			}
		}));

		bus.post("ping");
		assertEquals(Arrays.<Object>asList("A:ping", "B:ping", "A:pong", "B:pong"), seen);
	}
}
