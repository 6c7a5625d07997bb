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
        callback(activity).onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(null,
                BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    public static void cancel(FragmentActivity activity) {
        callback(activity).onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancelled");
    }

    private static BiometricPrompt.AuthenticationCallback callback(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(BiometricViewModel.class).getClientCallback();
    }
}
