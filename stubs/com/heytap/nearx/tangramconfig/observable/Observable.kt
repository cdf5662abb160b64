/*
 * Stand-ins for the cloud-config SDK's small reactive types in
 * com.heytap.nearx.tangramconfig.observable: an Observable computes its value on subscribe (on the
 * subscribeOn scheduler) and delivers it (on the observeOn scheduler) unless disposed.
 */
package com.heytap.nearx.tangramconfig.observable

class Observable<T> private constructor(
    private val source: () -> T,
    private val subscribeScheduler: Scheduler?,
    private val observeScheduler: Scheduler?,
) {
    companion object {
        @JvmStatic
        fun <T> create(source: () -> T): Observable<T> = Observable(source, null, null)
    }

    fun subscribeOn(scheduler: Scheduler): Observable<T> = Observable(source, scheduler, observeScheduler)

    fun observeOn(scheduler: Scheduler): Observable<T> = Observable(source, subscribeScheduler, scheduler)

    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit = {}): Disposable {
        val disposable = Disposable()
        val work = Runnable {
            val result = runCatching(source)
            val deliver = Runnable {
                if (!disposable.isDisposed) {
                    result.fold(onNext, onError)
                }
            }
            observeScheduler?.execute(deliver) ?: deliver.run()
        }
        subscribeScheduler?.execute(work) ?: work.run()
        return disposable
    }
}
