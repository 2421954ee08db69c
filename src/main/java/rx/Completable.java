package rx;

import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.subscriptions.MultipleAssignmentSubscription;
import rx.subscriptions.Subscriptions;

public class Completable {

    /**
     * Shared instance: each subscriber gets a subscription first, then onCompleted(). Built with
     * false, so onSubscribe is kept as given.
     */
    static final Completable COMPLETE = new Completable(new OnSubscribe() {
        @Override
        public void call(CompletableSubscriber completableSubscriber) {
            this.subscribe(completableSubscriber);
        }

        public void subscribe(CompletableSubscriber completable) {
            completable.onSubscribe(Subscriptions.empty());
            completable.onCompleted();
        }
    }, false);
    /**
     * Like COMPLETE, except the subscriber only gets a subscription; onCompleted() is never called.
     */
    static final Completable NEVER = new Completable(new OnSubscribe() {
        @Override
        public void call(CompletableSubscriber completableSubscriber) {
            this.subscribe(completableSubscriber);
        }

        public void subscribe(CompletableSubscriber completable) {
            completable.onSubscribe(Subscriptions.empty());
        }
    }, false);
    private final OnSubscribe onSubscribe;

    public static Completable create(OnSubscribe onSubscribe) {
        requireNonNull(onSubscribe);

        try {
            return new Completable(onSubscribe);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            RxJavaHooks.onError(e);
            throw toNpe(e);
        }
    }

    static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            return value;
        }
    }

    /**
     * Lets a checked Throwable leave methods that declare none, by carrying it as the cause.
     */
    static NullPointerException toNpe(Throwable ex) {
        NullPointerException npe = new NullPointerException("Actually not, but can\'t pass out an exception otherwise...");
        npe.initCause(ex);
        return npe;
    }

    protected Completable(OnSubscribe onSubscribe) {
        this.onSubscribe = RxJavaHooks.onCreate(onSubscribe);
    }

    /**
     * With false, onSubscribe is stored as given instead of passing through RxJavaHooks.onCreate.
     */
    protected Completable(OnSubscribe onSubscribe, boolean useHook) {
        this.onSubscribe = useHook?RxJavaHooks.onCreate(onSubscribe):onSubscribe;
    }

    /**
     * Every subscription received goes into s, and onCompleted() unsubscribes s. s is the caller's
     * handle.
     */
    public final Subscription subscribe() {
        final MultipleAssignmentSubscription s = new MultipleAssignmentSubscription();
        this.unsafeSubscribe(new CompletableSubscriber() {
            @Override
            public void onSubscribe(Subscription d) {
                s.set(d);
            }

            @Override
            public void onCompleted() {
                s.unsubscribe();
            }

        });
        return s;
    }

    public final void unsafeSubscribe(CompletableSubscriber cs) {
        requireNonNull(cs);

        try {
            RxJavaHooks.onCompletableStart(this, this.onSubscribe).call(cs);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // Only the Throwable returned by RxJavaHooks.onCompletableError is reported and
            // wrapped, not the original e.
            Throwable w = RxJavaHooks.onCompletableError(e);
            RxJavaHooks.onError(w);
            throw toNpe(w);
        }
    }
    
    public interface Operator extends Func1<CompletableSubscriber, CompletableSubscriber> {
    }

    public interface OnSubscribe extends Action1<CompletableSubscriber> {
    }
}
