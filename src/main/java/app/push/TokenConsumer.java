/*
 * Stores a fetched push token when it is non-empty, then forwards the token, null or empty
 * included, to the wrapped consumer if there is one.
 */
package app.push;

import android.text.TextUtils;

import androidx.core.util.Consumer;

public final class TokenConsumer implements Consumer {

    public final Consumer delegate;

    public TokenConsumer(Consumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void accept(Object token) {
        Consumer consumer = delegate;
        if ( ! TextUtils.isEmpty((String)token)) {
            PushToken.storeToken((String) token);
        }
        if (consumer != null) { consumer.accept(token); }
    }
}
