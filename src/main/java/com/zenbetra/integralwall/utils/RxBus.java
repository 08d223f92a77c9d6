/*
 * Provides a process-wide event bus. One lazily created instance wraps a PublishSubject in a
 * SerializedSubject, post pushes any object into it, and subscribers see only events posted after
 * they subscribe. SubscriberBuilder ties a subscription to a fragment's or activity's lifecycle so
 * that it ends at DESTROY. Events are untyped Objects, so each onNext action receives every posted
 * event and must filter by type itself.
 */
package com.zenbetra.integralwall.utils;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * rx 事件总线
 */
public class RxBus {

    /**
     * Serialized so that onNext calls from different threads reach subscribers one at a time, as
     * the Subject contract requires.
     */
    private final Subject subject;

    private static RxBus instance;

    private RxBus() {
        this.subject = new SerializedSubject<>(PublishSubject.<Object>create());
    }

    /**
     * 单例
     *
     * @return
     */
    public static RxBus getInstance() {
        // The outer check skips the lock once the bus exists. The inner check stops two threads
        // that both saw null from building two buses.
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 发送事件
     *
     * @param object
     */
    public void post(Object object) {
        // With no subscribers the event is dropped, because a PublishSubject keeps no history.
        this.subject.onNext(object);
    }

    /**
     * 返回事件定义
     *
     * @return
     */
    public Observable<Object> getObservable() {
        // Returns the subject itself. A subscription made directly on it is bound to no lifecycle
        // and must be unsubscribed by the caller.
        return this.subject;
    }

    /**
     * 建立订阅
     *
     * @return
     */
    public static SubscriberBuilder with(LifecycleProvider provider) {
        return new SubscriberBuilder(provider);
    }

    /**
     * 事件订阅者
     * 自动解决生命周期问题
     */
    public static class SubscriberBuilder {
        private LifecycleProvider provider;    //自动解决生命周期问题
        private Action1<Object> onNextAction;
        private Action1<Throwable> onErrorAction;

        public SubscriberBuilder(LifecycleProvider provider) {
            this.provider = provider;
        }

        public SubscriberBuilder setOnNext(Action1<Object> onNextAction) {
            this.onNextAction = onNextAction;
            return this;
        }

        public SubscriberBuilder setOnError(Action1<Throwable> onErrorAction) {
            this.onErrorAction = onErrorAction;
            return this;
        }

        /**
         * The returned Subscription is discarded, and ending it is left to the lifecycle binding.
         * Call setOnNext first, since every event is forwarded to onNextAction.
         */
        public void subscribe() {
            doSubscribe();
        }

        /**
         * Only an RxFragment or RxAppCompatActivity provider gets a subscription. Any other
         * provider, or null, returns null without subscribing.
         */
        private Subscription doSubscribe() {
            if (provider != null) {
                if (provider instanceof RxFragment) {
                    // Completes the stream when the fragment reaches DESTROY. That unsubscribes
                    // and releases both actions.
                    LifecycleTransformer lifecycleTransformer = provider.bindUntilEvent(FragmentEvent.DESTROY);
                    return RxBus.getInstance().getObservable().compose(lifecycleTransformer)
                            .subscribe(
                                    new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            onNextAction.call(o);
                                        }
                                    },
                                    null == onErrorAction ? new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            // Default used when setOnError was not called. An
                                            // exception thrown by onNextAction also arrives here
                                            // and ends this subscription, so later posts are no
                                            // longer received.
                                            printError((Throwable) o);
                                        }

                                        public void printError(Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    } : onErrorAction
                            );
                } else if (provider instanceof RxAppCompatActivity) {
                    // Same wiring as the fragment branch, bound to the activity's DESTROY event.
                    LifecycleTransformer lifecycleTransformer = provider.bindUntilEvent(ActivityEvent.DESTROY);
                    return RxBus.getInstance().getObservable().compose(lifecycleTransformer)
                            .subscribe(
                                    new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            onNextAction.call(o);
                                        }
                                    },
                                    null == onErrorAction ? new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            printError((Throwable) o);
                                        }

                                        public void printError(Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    } : onErrorAction
                            );
                }
            }
            return null;

        }
    }
}
