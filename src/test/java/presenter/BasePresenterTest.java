/*
 * Checks that a presenter built on BasePresenter delivers a stream's start, each result, and its
 * completion or failure to its callbacks on the main thread. It also checks that a stream tied to
 * a lifecycle owner loses its observer when that owner is destroyed. RecordingPresenter appends
 * each callback to a list and marks any that arrive off the main looper, so one equality check
 * covers both order and thread. waitFor lets background work run while it drains the main looper,
 * because callbacks queued there run only when Robolectric's paused looper is idled.
 */
package presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A BasePresenter subclass hears its stream's events on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    /** Records each event with whether it came on the main thread. */
    static class RecordingPresenter extends BasePresenter {
        final List<String> events = new ArrayList<>();

        RecordingPresenter(LifecycleOwner owner) {
            super(RuntimeEnvironment.getApplication(), owner);
        }

        void record(String event) {
            // An event that arrives on another thread gets " off main" appended, and the expected
            // lists have no such suffix, so the assertion fails on it.
            events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        public void onResult(Result result) {
            record("result " + result.getMsg());
        }

        public void onFailure() {
            record("failure");
        }

        public void onStart() {
            record("start");
        }

        public void onComplete() {
            record("complete");
        }
    }

    static Result result(String msg) {
        Result result = new Result();
        result.setMsg(msg);
        return result;
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 seconds), idling the main looper each round so
     * queued callbacks run. On timeout it returns without error, and the following assertEquals
     * reports what did arrive.
     */
    static void waitFor(List<String> events, String last) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(last); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aGoodStreamReportsStartResultsAndCompleteAndAFailingOneFailure() throws Exception {
        // A null owner ties the subscription to no lifecycle.
        RecordingPresenter presenter = new RecordingPresenter(null);
        presenter.subscribeTo(Observable.just(result("a"), result("b")));
        waitFor(presenter.events, "complete");
        assertEquals(List.of("start", "result a", "result b", "complete"), presenter.events);

        RecordingPresenter failing = new RecordingPresenter(null);
        failing.subscribeTo(Observable.error(new IOException("down")));
        waitFor(failing.events, "failure");
        assertEquals(List.of("start", "failure"), failing.events);
    }

    @Test
    public void withALifecycleOwnerTheStreamIsDisposedAsTheOwnerEnds() throws Exception {
        ActivityController<ComponentActivity> owner = Robolectric.buildActivity(ComponentActivity.class).setup();
        PublishSubject<Object> stream = PublishSubject.create();
        RecordingPresenter presenter = new RecordingPresenter(owner.get());
        presenter.subscribeTo(stream);
        // The subscription may be made on another thread, and a PublishSubject drops items emitted
        // before anyone subscribes, so this waits for an observer before onNext.
        for (int i = 0; i < 250 && !stream.hasObservers(); i++) {
            Thread.sleep(20);
        }
        stream.onNext(result("live"));
        waitFor(presenter.events, "result live");
        assertTrue(stream.hasObservers());

        // The assertions below require that destroying the owner removes the observer without
        // adding a "complete" or "failure" event.
        owner.pause().stop().destroy();
        for (int i = 0; i < 250 && stream.hasObservers(); i++) {
            Thread.sleep(20);
        }
        assertFalse(stream.hasObservers());
        assertEquals(List.of("start", "result live"), presenter.events);
    }
}
