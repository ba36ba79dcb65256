/*
 * Keeps a list of registered activities and, on request, shuts down camera streams and sessions
 * before finishing those activities. exit and exitWhenScreenOff only clean up cameras whose SDK
 * session reports OK, cancelling downloads and stopping preview and playback. finishAllActivity
 * only stops preview and destroys every camera without checking its session. Activities are
 * finished only if they were first passed to addActivity.
 */
package com.lannotix.wcmapp3.global.App;

import android.app.Activity;
import android.app.Application;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.SDKAPI.PreviewStream;
import com.lannotix.wcmapp3.SDKAPI.VideoPlayback;
import com.lannotix.wcmapp3.camera.MyCamera;

import java.util.LinkedList;
import java.util.List;

public class ExitApp extends Application{
	/**
	 * Kept in add order; the same activity can appear more than once.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
    private static ExitApp instance;

    //单例模式中获取唯一的ExitApp实例
    public static ExitApp getInstance() {
        // Creates the instance on the first call and returns that same object on later calls.
        if(null == instance) {
            instance = new ExitApp();
        }
        return instance;
    }
    //添加Activity到容器中
    public void addActivity(Activity activity)  {
        activityList.add(activity);
    }
    //从容器中移除指定Activity
    public void removeActivity(Activity activity)  {  
        // Removes only the first matching entry and does nothing if the activity is absent.
        activityList.remove(activity);  
    }  
    //遍历所有Activity并finish
    public void exit()  {
    	PreviewStream mPvStr = PreviewStream.getInstance();
    	FileOperation mFileOp = FileOperation.getInstance();
    	VideoPlayback mPbStr= VideoPlayback.getInstance();
    	for(MyCamera camera:AeeApplication.getInstance().getCameraList()){
    		// Cameras without a live session are skipped.
    		if(camera.getSDKsession().isSessionOK()){
    			mFileOp.cancelDownload();
    			mPvStr.stopMediaStream(camera.getpreviewStreamClient());
    			mPbStr.stopPlaybackStream();
    			camera.destroyCamera();
    		}
    		
    	}
    	for(Activity activity:activityList) {
    		activity.finish();
    	}
        // Ends the process with status 0 after finishing the activities.
        System.exit(0);
    }
    
    /**
     * Does the same teardown as exit but leaves the process running.
     */
    public void exitWhenScreenOff(){
    	PreviewStream mPvStr = PreviewStream.getInstance();
    	FileOperation mFileOp = FileOperation.getInstance();
    	VideoPlayback mPbStr= VideoPlayback.getInstance();
    	for(MyCamera camera:AeeApplication.getInstance().getCameraList()){
    			if(camera.getSDKsession().isSessionOK()){
    				mFileOp.cancelDownload();
    				mPvStr.stopMediaStream(camera.getpreviewStreamClient());
    				mPbStr.stopPlaybackStream();
    				camera.destroyCamera();
    			}
    		
    	}
    	for(Activity activity:activityList) {
    		activity.finish();
    	}
    }
    
    public void finishAllActivity(){
    	PreviewStream mPvStr = PreviewStream.getInstance();
    	// Every camera is handled, with no session check.
    	for(MyCamera camera:AeeApplication.getInstance().getCameraList()){
    		mPvStr.stopMediaStream(camera.getpreviewStreamClient());
    		camera.destroyCamera();
    	}
    	for(Activity activity:activityList) {
    		activity.finish();
    	}
    }
	
}
