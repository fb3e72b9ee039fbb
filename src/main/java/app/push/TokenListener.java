/*
 * Turns a Firebase token task into one consumer call: the token when the task succeeded with a
 * non-null result, otherwise null, so failures reach the consumer as null.
 */
package app.push;

import androidx.core.util.Consumer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TokenListener implements OnCompleteListener<String> {

    public final Consumer callback;

    public TokenListener(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task<String> task) {
        Consumer consumer = callback;
        if (task.isSuccessful() && task.getResult() != null) {
            consumer.accept(task.getResult());
        } else {
            consumer.accept(null);
        }
    }
}
