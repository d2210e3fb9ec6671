/*
 * Checks tasks that a presenter runs while its view is attached. toSingleTask wraps a
 * SingleInteractor, and each run subscribes to a new PublishSubject that the test completes by
 * hand to deliver a value. setUp replaces the IO scheduler with the immediate one, so the
 * subscription is made on the test thread during run. Results are read after idling the main
 * looper. The tests cover delivery, cancellation on detach, and a later task with the same key
 * cancelling the earlier one.
 */
package com.talnemex.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.talnemex.mvp.interactors.NoParams;
import com.talnemex.mvp.interactors.SingleInteractor;
import com.talnemex.mvp.tasks.Task;
import com.talnemex.mvp.tasks.TaskExtensionsKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Single;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class InteractorTaskTest {
    /** Answers each call with the next value of its own subject. */
    static final class NumberInteractor implements SingleInteractor<Integer, NoParams> {
        final List<PublishSubject<Integer>> calls = new ArrayList<>();
        @Override public Single<Integer> interact(NoParams params) {
            PublishSubject<Integer> subject = PublishSubject.create();
            calls.add(subject);
            // toSingle emits only when the subject completes after exactly one value, which
            // deliver provides.
            return subject.toSingle();
        }
    }

    static final class Presenter extends MvpPresenterBase<Object> {
        void run(Task task) { runWhileViewAttached(task); }
    }

    private final Presenter presenter = new Presenter();
    private final NumberInteractor interactor = new NumberInteractor();
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        // With the immediate scheduler, interact has been called by the time run returns, so
        // calls.get(0) exists right after it.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        presenter.attachView(new Object());
    }

    @After
    public void tearDown() { RxJavaHooks.reset(); }

    private Task task(Object key, int factor) {
        return TaskExtensionsKt.toSingleTask(interactor, key, error -> Unit.INSTANCE, value -> {
            // The factor shows which task delivered: a result multiplied by 10 came from the
            // second task.
            results.add(value * factor);
            return Unit.INSTANCE;
        });
    }

    private void deliver(PublishSubject<Integer> subject, int value) {
        subject.onNext(value);
        subject.onCompleted();
        // Idling runs anything posted to the main looper before results is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultIsDelivered() {
        presenter.run(task(new Object(), 1));
        deliver(interactor.calls.get(0), 7);
        assertEquals(Collections.singletonList(7), results);
    }

    @Test
    public void detachCancels() {
        presenter.run(task(new Object(), 1));
        assertTrue(interactor.calls.get(0).hasObservers());
        presenter.detach();
        // Detach unsubscribes the running task, so the value delivered afterwards is dropped.
        assertFalse(interactor.calls.get(0).hasObservers());
        deliver(interactor.calls.get(0), 7);
        assertEquals(Collections.emptyList(), results);
    }

    @Test
    public void keepLastCancelsTheEarlierTaskOfTheSameKey() {
        presenter.run(task("load", 1));
        presenter.run(task("load", 10));
        // Running a second task with the same key unsubscribed the first one; 2 delivered to the
        // second gives 20.
        assertFalse(interactor.calls.get(0).hasObservers());
        deliver(interactor.calls.get(1), 2);
        assertEquals(Arrays.asList(20), results);
    }
}
