/*
 * Wraps JobIntentService's work queue so that exceptions thrown while dequeuing or completing a
 * work item are swallowed rather than propagated. A failed dequeue returns null, and each non-null
 * item is wrapped in WrappedWorkItem, whose complete call ignores its own exceptions.
 */
package android.support.v4.app;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AppMetricaPushJobIntentService extends JobIntentService {

    @Nullable
    @Override
    GenericWorkItem dequeueWork() {
        GenericWorkItem workItem = null;
        try {
            workItem = super.dequeueWork();
        } catch (Exception ignored) {}
        // A dequeue that threw leaves workItem null, so it looks the same as an empty queue.
        return workItem != null ? new WrappedWorkItem(workItem) : workItem;
    }

    class WrappedWorkItem implements GenericWorkItem {

        @NonNull
        private final GenericWorkItem workItem;

        WrappedWorkItem(@NonNull GenericWorkItem workItem) {
            this.workItem = workItem;
        }

        @NonNull
        @Override
        public Intent getIntent() {
            return workItem.getIntent();
        }

        @Override
        public void complete() {
            try {
                workItem.complete();
            } catch (Exception ignored) {}
        }
    }
}
