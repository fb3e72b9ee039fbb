// Stand-in for com.appsflyer.share.LinkGenerator (af-android-sdk). No network: generateLink hands
// the listener the long OneLink URL, built here from the OneLink id and the parameters, on the
// main thread (the real SDK asks AppsFlyer's server for a short link).
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private final String mediaSource;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public LinkGenerator(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public LinkGenerator addParameters(Map<String, String> params) {
        if (params != null) {
            parameters.putAll(params);
        }
        return this;
    }

    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener responseListener) {
        Uri.Builder builder = Uri.parse("https://app.onelink.me/" + AppsFlyerLib.getInstance().getAppInviteOneLink()).buildUpon();
        builder.appendQueryParameter("pid", mediaSource);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final String link = builder.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                responseListener.onResponse(link);
            }
        });
    }
}
