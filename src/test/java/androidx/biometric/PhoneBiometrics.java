package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * The phone's biometric sensor for the tests: answers the prompt that the activity is showing.
 * It lives in the library's package to reach the prompt's callback.
 */
public final class PhoneBiometrics {

    private PhoneBiometrics() {
    }

    public static void succeed(FragmentActivity activity) {
        answer(activity, callback -> callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(null,
                BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
    }

    public static void cancel(FragmentActivity activity) {
        answer(activity, callback -> callback.onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled"));
    }

    /** The prompt answers through the executor the app handed it, as the real prompt does. */
    private static void answer(FragmentActivity activity, java.util.function.Consumer<BiometricPrompt.AuthenticationCallback> answer) {
        BiometricViewModel prompt = new ViewModelProvider(activity).get(BiometricViewModel.class);
        prompt.getClientExecutor().execute(() -> answer.accept(prompt.getClientCallback()));
    }
}
