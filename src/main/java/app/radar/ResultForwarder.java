/*
 * Expects a LanguageCheck result and forwards only its availability field to the delegate.
 */
package app.radar;

public class ResultForwarder implements TtsSupport.TtsResultCallback {
    public final TtsSupport.TtsResultCallback delegate;

    public ResultForwarder(TtsSupport.TtsResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(Object result) {
        TtsSupport.LanguageCheck check = (TtsSupport.LanguageCheck) result;
        delegate.onResult(check.availability);
    }
}
