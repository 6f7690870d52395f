package com.raltanor.spotled.http;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Thread switching for Rx chains: the work runs off the main thread and the subscriber runs on it.
 */
public class RxScheduler {

    /**
     * Network calls: subscribe on the io pool, observe on the main thread.
     */
    public static <T> FlowableTransformer<T, T> Flo_io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> Obs_io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscribes on the single shared background thread; the subscriber still runs on the main
     * thread, since callers touch views and open dialogs there.
     */
    public static <T> ObservableTransformer<T, T> Obs_single_main() {
        return upstream -> upstream.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For .as(...): the subscription is disposed when the lifecycle reaches ON_DESTROY.
     */
    public static <T> AutoDisposeConverter<T> bindLifecycleDestroy(Lifecycle lifecycle) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY));
    }
}
