package com.altelin.common.app.assessment;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.altelin.android.lib.utils.Log;

import java.util.List;

/**
 * Keeps a running test in front: started with the test screen's extras when a timed test
 * begins, it looks every few seconds at the app's top activity and, when the student has left
 * the test for another screen of the app, brings the test back. Started with extra
 * stop_service=true (when the test is submitted) it stops.
 */
public class TestOnFrontService extends Service {

    private static final long CHECK_EVERY_MS = 3000;

    private final Handler handler = new Handler();
    private Bundle testExtras;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            bringTestToFront();
            handler.postDelayed(this, CHECK_EVERY_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getBooleanExtra("stop_service", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        testExtras = intent.getExtras();
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_EVERY_MS);
        return START_NOT_STICKY;
    }

    private void bringTestToFront() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (!getPackageName().equals(top.getPackageName())
                || AssessmentApplicationActivity.class.getName().equals(top.getClassName())) {
            return;
        }
        Log.d("TestOnFrontService", "test left for " + top.getClassName() + ", bringing it back");
        Intent intent = new Intent(this, AssessmentApplicationActivity.class);
        if (testExtras != null) {
            intent.putExtras(testExtras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
