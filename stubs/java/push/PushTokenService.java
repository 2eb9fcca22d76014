package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push token service (Google's push can't be had here): it makes a token once and keeps
 * it in the SharedPreferences "push".
 */
public class PushTokenService {

	public static synchronized String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = "push-" + UUID.randomUUID();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
