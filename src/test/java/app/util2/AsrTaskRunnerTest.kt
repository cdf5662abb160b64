/*
 * Checks that a postAndWait caller blocked behind a running task of the same key is let go when
 * executeWithFlag with true clears that key's queue.
 */
package app.util2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AsrTaskRunnerTest {

    @Test
    fun waiterOfATaskThatStopDropsIsLetGo() {
        val busy = CountDownLatch(1)
        val started = CountDownLatch(1)
        AsrTaskRunner.post("runner_test") {
            started.countDown()
            busy.await()
        }
        started.await()
        // abandon waits for its task, which queues behind the running one
        val abandon = Thread { AsrTaskRunner.postAndWait("runner_test", true) {} }.apply {
            isDaemon = true
            start()
        }
        // Polls until abandon blocks, so its task is queued before the queue is cleared.
        while (abandon.state != Thread.State.WAITING) Thread.sleep(5)

        // stop clears the key's queue, dropping abandon's task
        AsrTaskRunner.executeWithFlag("runner_test", true) {}
        busy.countDown()

        // The 5 second bound and the daemon flag keep a waiter that is never let go from hanging
        // the run, and the assertion then fails.
        abandon.join(TimeUnit.SECONDS.toMillis(5))
        assertFalse(abandon.isAlive)
    }
}
