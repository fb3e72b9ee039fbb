package app.radar;

import androidx.core.util.Consumer;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Hands the exception of a failed task to a consumer.
 */
public final class ConsumerFailureListener implements OnFailureListener {
    public final Consumer consumer;

    public ConsumerFailureListener(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void onFailure(Exception e) {
        consumer.accept(e);
    }
}
