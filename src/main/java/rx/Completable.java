package rx;

import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.subscriptions.MultipleAssignmentSubscription;
import rx.subscriptions.Subscriptions;

public class Completable {

    /**
     * Shared instance: each subscriber gets a subscription first, then a(). Built with false, so f
     * is kept as given.
     */
    static final Completable a = new Completable(new OnSubscribe() {
        @Override
        public void call(CompletableSubscriber completableSubscriber) {
            this.a(completableSubscriber);
        }

        public void a(CompletableSubscriber completable) {
            completable.a(Subscriptions.a());
            completable.a();
        }
    }, false);
    /**
     * Like a, except the subscriber only gets a subscription; a() is never called.
     */
    static final Completable b = new Completable(new OnSubscribe() {
        @Override
        public void call(CompletableSubscriber completableSubscriber) {
            this.a(completableSubscriber);
        }

        public void a(CompletableSubscriber completable) {
            completable.a(Subscriptions.a());
        }
    }, false);
    private final OnSubscribe c;

    public static Completable a(OnSubscribe onSubscribe) {
        // the Object cast selects the generic null check
        a((Object) onSubscribe);

        try {
            return new Completable(onSubscribe);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            RxJavaHooks.a(e);
            throw a(e);
        }
    }

    static <T> T a(T value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            return value;
        }
    }

    /**
     * Lets a checked Throwable leave methods that declare none, by carrying it as the cause.
     */
    static NullPointerException a(Throwable ex) {
        NullPointerException npe = new NullPointerException("Actually not, but can\'t pass out an exception otherwise...");
        npe.initCause(ex);
        return npe;
    }

    protected Completable(OnSubscribe f) {
        this.c = RxJavaHooks.a(f);
    }

    /**
     * With false, f is stored as given instead of passing through RxJavaHooks.a.
     */
    protected Completable(OnSubscribe f, boolean dummy) {
        this.c = dummy?RxJavaHooks.a(f):f;
    }

    /**
     * Every subscription received goes into s, and a() triggers s.n_(). s is the caller's handle.
     */
    public final Subscription a() {
        final MultipleAssignmentSubscription s = new MultipleAssignmentSubscription();
        this.a(new CompletableSubscriber() {
            @Override
            public void a(Subscription d) {
                s.a(d);
            }

            @Override
            public void a() {
                s.n_();
            }

        });
        return s;
    }

    public final void a(CompletableSubscriber cs) {
        // the Object cast selects the generic null check
        a((Object) cs);

        try {
            RxJavaHooks.a(this, this.c).call(cs);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.b(e);
            // Only the Throwable returned by RxJavaHooks.d is reported and wrapped, not the
            // original e.
            Throwable w = RxJavaHooks.d(e);
            RxJavaHooks.a(w);
            throw a(w);
        }
    }
    
    public interface Operator extends Func1<CompletableSubscriber, CompletableSubscriber> {
    }

    public interface OnSubscribe extends Action1<CompletableSubscriber> {
    }
}
