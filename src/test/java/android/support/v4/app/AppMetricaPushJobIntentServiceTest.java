/*
 * Checks that AppMetricaPushJobIntentService's dequeueWork gives null when no job engine is set,
 * instead of throwing. Once an engine is set, it must return items that carry the engine's same
 * intent and whose complete() swallows an IllegalStateException. The test sits in
 * android.support.v4.app so that it can assign the mJobImpl field directly.
 */
package android.support.v4.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMetricaPushJobIntentServiceTest {

    // as the push SDK's services extend it
    public static class PushService extends AppMetricaPushJobIntentService {
        /**
         * Left empty because the test only dequeues work and never runs it.
         */
        @Override
        protected void onHandleWork(Intent intent) {
        }
    }

    @Test
    public void workComesBackWrappedAndFailuresAreSwallowed() {
        PushService service = Robolectric.buildService(PushService.class).get();
        // no job engine and no queue yet: the real dequeue throws
        assertNull(service.dequeueWork());

        final Intent intent = new Intent("push");
        // A hand-made engine whose item throws from complete(), as it would for a finished job;
        // the call to work.complete() at the end passes only if the service catches that
        // exception.
        service.mJobImpl = new JobIntentService.CompatJobEngine() {
            public IBinder compatGetBinder() { return null; }
            public JobIntentService.GenericWorkItem dequeueWork() {
                return new JobIntentService.GenericWorkItem() {
                    public Intent getIntent() { return intent; }
                    public void complete() { throw new IllegalStateException("job already finished"); }
                };
            }
        };
        JobIntentService.GenericWorkItem work = service.dequeueWork();
        assertSame(intent, work.getIntent());
        work.complete();
    }
}
