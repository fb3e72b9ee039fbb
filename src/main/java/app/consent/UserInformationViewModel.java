/*
 * Builds the text for a user information screen once, in the constructor. It holds the consent
 * token encoded as Base64 of its JSON, the user id and the SDK version, each with a translated
 * label, separated by blank lines. The token is wrapped in a lazy value, but building userInfo
 * reads it at once. So the token is serialised during construction, and a JSONException from it
 * leaves the constructor as an unchecked throw.
 */
package app.consent;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import app.text.util.Helpers;

import io.didomi.sdk.Didomi;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

import org.json.JSONException;

public final class UserInformationViewModel extends ViewModel {
    public final ConsentConfigLoader configRepository;
    public final LocalizedTextManager languagesHelper;
    public final String userInfo;

    public final int logoResourceId;

    public final Lazy<String> tokenLazy;

    public UserInformationViewModel(
            @NonNull ConsentConfigLoader configurationRepository,
            @NonNull ConsentStateManager consentRepository,
            @NonNull ContextHelper contextHelper,
            @NonNull LocalizedTextManager languagesHelper,
            @NonNull UserRepository userRepository) {
        super();

        this.configRepository = configurationRepository;
        this.languagesHelper = languagesHelper;

        String userId = Helpers.concatThree(
                this.languagesHelper.getResourceText("user_information_user_id", TextCase.DEFAULT, null, null),
                ":\n",
                userRepository.getUserId());

        String sdkVersion = Helpers.concatThree(
                this.languagesHelper.getResourceText("user_information_sdk_version", TextCase.DEFAULT, null, null),
                " ",
                contextHelper.getSdkVersion());

        // Lazy caches its first result, so a later tokenLazy.getValue() returns the same string
        // used in userInfo without encoding again.
        this.tokenLazy = LazyKt.lazy(() -> {

            String tokenString;

            try {
                tokenString = ConsentHelpersKt.tokenToJson(consentRepository.getConsentToken())
                        .toString();
            } catch (JSONException e) {
                // sneakyThrow's return type lets this be written as a throw expression, so the
                // compiler sees tokenString as assigned on every path that continues.
                throw sneakyThrow(e);
            }

            // NO_WRAP keeps the Base64 on one line with no line breaks. Explicit UTF-8 makes the
            // bytes independent of the platform's default charset.
            String encoded = Base64.encodeToString(tokenString.getBytes(Charsets.UTF_8), Base64.NO_WRAP);

            return Helpers.concatThree(
                    this.languagesHelper.getResourceText("user_information_token", TextCase.DEFAULT, null, null),
                    ":\n",
                    encoded
            );
        });

        logoResourceId = Didomi.getInstance().getLogoResourceId();

        // The layout is: token label and value, a blank line, user id label and value, a blank
        // line, then the SDK version label and value.
        StringBuilder sb = new StringBuilder();
        sb.append(this.tokenLazy.getValue());
        sb.append("\n\n");
        sb.append(userId);
        sb.append("\n\n");
        sb.append(sdkVersion);
        userInfo = sb.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
