package com.example.qi.wan.game.xy_365_base.uitl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's keyed event bus. A producer posts a value to a key ("GameApi", "BgView",
 * "To_Refresh" ...); the observers of that key get it on the main thread. An observer only gets
 * values posted after it subscribed, unless it observes sticky, in which case it also gets the
 * last value posted before. Observers bound to a lifecycle owner get values while the owner is
 * started and are removed when it is destroyed; the others stay until unsubscribed.
 */
public final class EventNotify {

    public static final EventNotify instance = new EventNotify();

    private final Map<String, Channel> channels = new HashMap<>();

    private EventNotify() {
    }

    public static EventNotify getInstance() {
        return instance;
    }

    public static EventNotify get() {
        return instance;
    }

    /** The channel of a key, made on first use. */
    public synchronized Channel with(String key) {
        Channel channel = channels.get(key);
        if (channel == null) {
            channel = new Channel();
            channels.put(key, channel);
        }
        return channel;
    }

    public Channel getChannel(String key) {
        return with(key);
    }

    /** Observes later posts of a key until unsubscribed. */
    public void observe(String key, Observer<Object> observer) {
        with(key).observeForever(observer);
    }

    public void subscribe(String key, Observer<Object> observer) {
        with(key).observeForever(observer);
    }

    /** Removes every observer of the key that is not bound to a lifecycle owner. */
    public void unsubscribe(String key) {
        with(key).removeForeverObservers();
    }

    public static final class Channel {

        private final MutableLiveData<Object> data = new MutableLiveData<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Observer<Object>> foreverObservers = new ArrayList<>();
        /** Number of values posted so far; lets a non-sticky observer skip the older one. */
        private int version;

        private Channel() {
        }

        public void post(final Object value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                version++;
                data.setValue(value);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        post(value);
                    }
                });
            }
        }

        public void postStickyData(Object value) {
            post(value);
        }

        /** Observes while the owner is started; with sticky, the last value posted comes too. */
        public void observerSticky(@NonNull final LifecycleOwner owner, final boolean sticky, @NonNull final Observer<Object> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    data.observe(owner, wrap(observer, sticky));
                }
            });
        }

        void observeForever(final Observer<Object> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Observer<Object> wrapped = wrap(observer, false);
                    foreverObservers.add(wrapped);
                    data.observeForever(wrapped);
                }
            });
        }

        void removeForeverObservers() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (Observer<Object> observer : foreverObservers) {
                        data.removeObserver(observer);
                    }
                    foreverObservers.clear();
                }
            });
        }

        private Observer<Object> wrap(final Observer<Object> observer, boolean sticky) {
            final int since = sticky ? -1 : version;
            return new Observer<Object>() {
                @Override
                public void onChanged(Object value) {
                    if (version > since) {
                        observer.onChanged(value);
                    }
                }
            };
        }

        private void runOnMain(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }
}
