package j0;

import com.jalvozo.apk8.presentation.MainActivity;

import s2.OnSuccessListener;

/** The push token's success listener: hands the token and the uid to the API. */
public class TokenSender implements OnSuccessListener {
    private final MainActivity activity;

    public TokenSender(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object token) {
        activity.pushHandler.sendToken(activity.uid, activity.preferences.get("api_current_host"), (String) token);
    }
}
