/*
 * Turns one received DataMap into Data off the main thread. It blocks to fetch and decode the
 * radar icon, then posts to the main looper. There it checks the open-app id, launches
 * MainActivity if requested and not already in front, and publishes the Data to PayLoad.
 * setDataMap must be called before run.
 */
package com.bridemex.radarbot.wearapp.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.bridemex.radarbot.watchconnlibrary.WatchConn;
import com.bridemex.radarbot.watchconnlibrary.WatchConnGoogle;
import com.bridemex.radarbot.wearapp.model.Data;
import com.bridemex.radarbot.wearapp.model.ViewState;
import com.bridemex.radarbot.wearapp.repository.PayLoad;
import com.bridemex.radarbot.wearapp.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class ProcessInBackground implements Runnable {

    private static final String TAG = "ProcessInBackground";

    private final Context context;
    /**
     * Set once before the thread starts; NotificationService creates a fresh instance for each
     * message.
     */
    private DataMap dataMap;

    public ProcessInBackground(Context context) {
        this.context = context;
    }

    public void setDataMap(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public void run() {
        Asset asset = dataMap.getAsset(WatchConn.RADAR_ICON);
        // If the icon is missing or cannot be fetched, radarIcon stays null and the Data is still
        // delivered.
        Bitmap radarIcon = toBitmap(asset);
        Data data = new Data(dataMap, radarIcon);
        swapToMainThread(data);
    }

    private void swapToMainThread(Data data) {
        // LiveData.setValue throws when called off the main thread, so the id check, the launch
        // and the publish all run on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // checkOpenApp updates the stored id even when the activity is already in front, so
            // that id cannot trigger a launch later.
            if (WatchConnGoogle.getInstance(context).checkOpenApp(data.getOpenAppId())) {
                if (!ViewState.isMainActivityInForeground)
                    launchMainActivity();
            }
            // The Data is published whether or not a launch happened, so an already open activity
            // receives it too.
            setData(data);
        });
    }

    private void setData(Data data) {
        PayLoad.getInstance().setEventPayload(data);
    }

    private Bitmap toBitmap(Asset asset) {
        if (asset == null)
            return null;

        Task<DataClient.GetFdForAssetResponse> response = Wearable.getDataClient(context).getFdForAsset(asset);
        // The worker thread waits here for the file descriptor. Try-with-resources closes the
        // stream, so an IOException can only come from that close.
        try (InputStream stream = Tasks.await(response).getInputStream()) {
            if (stream != null)
                return BitmapFactory.decodeStream(stream);
            else
                Log.w(TAG, "Requested an unknown Asset.");
        } catch (ExecutionException e) {
            Log.e(TAG, "Failed retrieving asset, Task failed: " + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed retrieving asset, interrupt occurred: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Failed closing asset stream: " + e);
        }
        return null;
    }

    private void launchMainActivity() {
        Intent mainActivity = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from the service's context. Combined with
        // CLEAR_TASK, it replaces any existing task of the activity with a fresh one.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mainActivity);
    }
}
