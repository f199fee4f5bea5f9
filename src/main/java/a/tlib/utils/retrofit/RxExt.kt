package a.tlib.utils.retrofit

import a.tlib.logger.YLog
import a.tlib.utils.ToastUtil
import a.tlib.widget.loading.LoadingDia
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Runs the request on io, answers on the main thread, and drops it when [owner] is destroyed. */
fun <T> Single<ResWrapper<T>>.bindMain(owner: LifecycleOwner): Single<ResWrapper<T>> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLife(owner)

/**
 * Deferred, so every subscription, including a retry, gets its own LifeDisposer.
 */
fun <T> Observable<T>.bindMain(owner: LifecycleOwner): Observable<T> = Observable.defer {
    val life = LifeDisposer(owner)
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(life::attach).doFinally(life::detach)
}

/**
 * Renamed on the JVM, because as a plain function it has the same signature as the extension.
 */
@JvmName("bindMainOf")
fun <T> bindMain(single: Single<ResWrapper<T>>, owner: LifecycleOwner): Single<ResWrapper<T>> = single.bindMain(owner)

@JvmName("bindMainOf")
fun <T> bindMain(observable: Observable<T>, owner: LifecycleOwner): Observable<T> = observable.bindMain(owner)

/** Like bindMain, but the answer stays on the io thread (for calls whose answer touches no view). */
fun <T> Single<ResWrapper<T>>.bindIo(owner: LifecycleOwner): Single<ResWrapper<T>> =
    subscribeOn(Schedulers.io()).bindLife(owner)

/**
 * Renamed on the JVM, because it has the same signature as the extension bindIo.
 */
@JvmName("bindIoOf")
fun <T> bindIo(single: Single<ResWrapper<T>>, owner: LifecycleOwner): Single<ResWrapper<T>> = single.bindIo(owner)

/**
 * Deferred, so each subscription gets its own LifeDisposer.
 */
private fun <T> Single<T>.bindLife(owner: LifecycleOwner): Single<T> = Single.defer {
    val life = LifeDisposer(owner)
    // doFinally runs on success, error or dispose, so the observer is always removed.
    doOnSubscribe(life::attach).doFinally(life::detach)
}

/** Disposes one subscription when its owner's lifecycle reaches ON_DESTROY. */
private class LifeDisposer(private val owner: LifecycleOwner) : LifecycleEventObserver {
    private var d: Disposable? = null

    /**
     * doOnSubscribe runs on the subscribing thread, but the lifecycle must be touched on the main
     * thread.
     */
    fun attach(d: Disposable) {
        this.d = d
        onMain {
            // An owner that is already destroyed will never send ON_DESTROY again, so the
            // subscription is disposed at once.
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) d.dispose()
            else owner.lifecycle.addObserver(this)
        }
    }

    fun detach() = onMain { owner.lifecycle.removeObserver(this) }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Disposing a subscription that has already finished has no effect.
        if (event == Lifecycle.Event.ON_DESTROY) d?.dispose()
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once, so the owner's state is checked without
        // waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else AndroidSchedulers.mainThread().scheduleDirect(block)
    }
}

/**
 * Subscribes with the app's standard handling of a server answer:
 * - code 1001: [onSucc] gets the answer;
 * - any other code: its message is shown as a toast (unless [showToast] is false) and [error]
 *   gets the answer; code 4040 also posts the event "4040", on which the app asks for a login;
 * - no answer (network or parse failure): a toast, and [error] gets null.
 * Either way [srl] stops refreshing/loading, [lv] shows the content (or its error view), the
 * loading dialog shown over [showLoading] while the request runs is closed, and [finnal] runs last.
 */
fun <T> Single<ResWrapper<T>>.normalSub(
    onSucc: ((ResWrapper<T>) -> Unit)? = null,
    error: ((ResWrapper<T>?) -> Unit)? = null,
    finnal: (() -> Unit)? = null,
    showLoading: FragmentActivity? = null,
    lv: LoadView? = null,
    srl: SmartRefreshLayout? = null,
    showToast: Boolean = true
): Disposable {
    // The dialog opens when normalSub is called, before the request starts.
    val loading = showLoading?.let { LoadingDia.newInstance().show(it.supportFragmentManager) }
    fun fail(res: ResWrapper<T>?) {
        // The event carries the server's message, or "" when there is none.
        if (res?.code == ResWrapper.NEED_LOGIN) LiveEventBus.get<Any>("4040").post(res.message ?: "")
        // With no answer, a fixed network text is shown. Otherwise the server's message is shown,
        // and a null or empty one shows nothing.
        if (showToast) ToastUtil.error(if (res == null) "网络连接失败，请稍后重试" else res.message)
        // Shows the error view, or the content if the error view is disabled.
        lv?.showError()
        error?.invoke(res)
    }
    fun end() {
        loading?.dismissAllowingStateLoss()
        finnal?.invoke()
    }
    return subscribe({ res ->
        srl?.finishRefresh()
        srl?.finishLoadMore()
        if (res.code == ResWrapper.SUCCESS) {
            lv?.showContent()
            onSucc?.invoke(res)
        } else {
            fail(res)
        }
        // Runs after the handlers, so finnal sees what onSucc or error did.
        end()
    }, { e ->
        YLog.e("request failed: $e")
        srl?.finishRefresh(false)
        srl?.finishLoadMore(false)
        // The null answer makes error get null and the toast show the network text.
        fail(null)
        end()
    })
}

/** normalSub with only the success handler, so it can follow as a trailing lambda. */
fun <T> Single<ResWrapper<T>>.normalSub(onSucc: (ResWrapper<T>) -> Unit): Disposable = this.normalSub(onSucc = onSucc, error = null)

/**
 * Renamed on the JVM, because it has the same signature as the normalSub extension.
 */
@JvmName("normalSubOf")
fun <T> normalSub(
    single: Single<ResWrapper<T>>,
    onSucc: ((ResWrapper<T>) -> Unit)? = null,
    error: ((ResWrapper<T>?) -> Unit)? = null,
    finnal: (() -> Unit)? = null,
    showLoading: FragmentActivity? = null,
    lv: LoadView? = null,
    srl: SmartRefreshLayout? = null,
    showToast: Boolean = true
): Disposable = single.normalSub(onSucc, error, finnal, showLoading, lv, srl, showToast)
