/*
 * Loads and shows IronSource rewarded videos for the game and reports the outcome to the Cocos
 * script. showVideo plays an available video or reports videoError at once. The SDK callbacks then
 * choose between videoFinish, videoClose and videoError, and each one sends an event through
 * AppActivity.sendMsg. showVideoFlag is false while a video is playing, and together with isReward
 * it handles a reward that arrives either before or after the close. Closing starts the next load,
 * and show failures retry through reloadAd with a bounded counter.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class RewardAdActivity implements RewardedVideoListener {

    /**
     * 1 while a load is requested, 2 after any availability change, and 0 after reloadAd.
     * showVideo starts a load only at 0.
     */
    private int loadState = 0;
    private AppActivity appActivity;
    private static String TAG = "#Office Grudge:";

    private int retryAttempt;

    public int reloadVideoCount = 0;
    /**
     * Cleared in showVideo when playback starts, and set back when the video closes or fails to
     * show.
     */
    private boolean showVideoFlag = true;
    /**
     * Set by onRewardedVideoAdRewarded and read when the ad closes, to choose videoFinish over
     * videoClose. A reward that arrives after the close is reported at once and not stored here.
     */
    private boolean isReward = false;

    public RewardAdActivity(AppActivity activity) {
        appActivity=activity;
        Log.i( TAG," init ");
        initAd();
    }

    private void initAd() {
        IronSource.setRewardedVideoListener(this);
        loadAd();
    }

    private void loadAd(){
        loadState = 1;
        Log.i( TAG," init ");
        IronSource.loadRewardedVideo();
        AppActivity.sendMsg("RV_load", "{'load': 0}");
    }

    /**
     * Example from a counter of 0: the first two show failures reload with counts 1 and 2. The
     * third resets it to 0 and leaves loadState at 0, so the next showVideo loads again. Success
     * never resets the counter.
     */
    private void reloadAd() {
        loadState = 0;
        reloadVideoCount ++;
        if(reloadVideoCount < 3){
            loadAd();
        }else{
            reloadVideoCount=0;
        }
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
       Log.i( TAG,"onRewardedVideoAdOpened" );
       AppActivity.sendMsg("RV_fill", "{'fill': 0}");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
      Log.i( TAG,"onRewardedVideoAvailabilityChanged - " + available );
      loadState = 2;
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        Log.i( TAG,"onRewardedVideoAdStarted" );
        // Clears any reward left over from an earlier video before this one can earn its own.
        isReward = false;
        AppActivity.sendMsg("RV_show", "{'show': 0}");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.i( TAG,"onRewardedVideoAdClosed" );
        AppActivity.sendMsg("RV_close", "{'close': 0}");
        showVideoFlag = true;
        if(isReward){
            appActivity.cocosCallback("cc.nativeAndroid.videoFinish();");
            AppActivity.sendMsg("RV_completed", "{'completed': 0}");
        }else{
            appActivity.cocosCallback("cc.nativeAndroid.videoClose();");
            AppActivity.sendMsg("RV_showfailed", "{'showfailed': 0}");
        }
        isReward = false;
        // Preloads the next video so a later showVideo can play at once.
        loadAd();
    }

    @Override
    public void onRewardedVideoAdEnded()
    {
      Log.i( TAG,"onRewardedVideoAdEnded" );
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.i( TAG,"onRewardedVideoAdRewarded" );
        // showVideoFlag is back to true once the ad has closed, so the close has already reported.
        if(showVideoFlag){
            appActivity.cocosCallback("cc.nativeAndroid.videoFinish();");
            AppActivity.sendMsg("RV_completed", "{'completed': 0}");
        }else{
            isReward=true;
        }
    }
    
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        Log.i(TAG,"onRewardedVideoAdShowFailed"+" - errorCode:" + error.getErrorCode()
                + " msg:" + error.getErrorMessage() );
        Log.i(TAG,error.toString());
        
        showVideoFlag = true;
        isReward=false;
        appActivity.cocosCallback("cc.nativeAndroid.videoError();");
        AppActivity.sendMsg("RV_fillfailed", "{'fillfailed': " + error.getErrorCode() + "}");
        reloadAd();
    }

    @Override
    public void onRewardedVideoAdClicked(com.ironsource.mediationsdk.model.Placement placement)
    {
        Log.i( TAG,"onRewardedVideoAdClicked" );
        AppActivity.sendMsg("RV_click", "{'click': 0}");
    }

    public void showVideo() {
        Log.i( TAG,"showVideo--->" + IronSource.isRewardedVideoAvailable() );
        if(IronSource.isRewardedVideoAvailable() && showVideoFlag){
            Log.i(TAG,"showVideo2");
            showVideoFlag = false;
            IronSource.showRewardedVideo();
        }else{
            // The script gets an error even when a load is already under way. Only an idle state
            // (loadState 0) starts a new load.
            appActivity.cocosCallback("cc.nativeAndroid.videoError();");
            if(loadState == 0)loadAd();
        }
    }


}
