// Stand-in for com.appsflyer.share.ShareInviteHelper (af-android-sdk): user-invite links. No
// network: invites are logged only.
package com.appsflyer.share;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator("af_app_invites");
    }

    public static void logInvite(Context context, String channel, Map<String, String> additionalParameters) {
        Log.d("AppsFlyer", "invite via " + channel + (additionalParameters != null ? " " + additionalParameters : ""));
    }
}
