/*
 * Keeps one process-wide list of activities so they can be finished all at once or by simple class
 * name. Callers register with addActivity and unregister with removeActivity; exitApp finishes
 * every listed activity, stops HttpRequestManager, then kills the process.
 */
package com.norronor.freebuy.crash;

import android.app.Activity;
import android.os.Process;

import com.dravefen.http.HttpRequestManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    public static void finishAll(){
        if(activities != null){
            for(Activity activity : activities){
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void exitApp(int errorCode){
        finishAll();
        HttpRequestManager.stop();
        Process.killProcess(Process.myPid());
        // Error code 1 gives exit status 1; any other value gives status 0.
        if(errorCode == 1){
            System.exit(1);
        }else{
            System.exit(0);
        }

    }

    public static void addActivity(Activity activity){
        if(activity != null){
            activities.add(activity);
        }
    }

    public static void finishActivity(String activityClassName){
        for(Activity activity : activities){
            // Every listed activity whose simple class name matches is finished, and the list
            // itself is left unchanged.
            if(activity.getClass().getSimpleName().equals(activityClassName)){
                activity.finish();
            }
        }
    }
    public static void removeActivity(Activity activity){
        if(activity != null){
            activities.remove(activity);
        }
    }
}
