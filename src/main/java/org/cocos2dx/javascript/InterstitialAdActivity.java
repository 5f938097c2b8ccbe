/*
 * Loads and shows IronSource interstitials when the game asks for them. loadState (0 idle, 1
 * loading, 2 ready) is pushed to the script through setInterState each time it changes, and events
 * go out through AppActivity.sendMsg. showVideo either shows a ready ad or starts a load. In both
 * cases it sets showVideoFlag false and shows the loading dialog, and onInterstitialAdReady then
 * shows the ad if the request is still pending. Failures retry through reloadAd with a bounded
 * counter, and closing an ad starts loading the next one.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialAdActivity implements InterstitialListener {

    private int loadState = 0;
    private AppActivity appActivity;
    private static String TAG = "#Office Grudge-InterstitialAd:";

    private int retryAttempt;

    public int reloadVideoCount = 0;
    /**
     * False while a player request is pending or an ad is on screen. dismissLoading sets it back
     * to true on the UI thread.
     */
    private boolean showVideoFlag = true;
    private boolean isReward = false;

    public InterstitialAdActivity(AppActivity activity) {
        appActivity=activity;
        loadState = 0;
        appActivity.cocosCallback("setInterState(" + loadState + ");");
        Log.i(TAG," init ");
        initAd();
    }

    private void initAd() {
        // 设置Interstitial广告事件回调
        IronSource.setInterstitialListener(this);
        loadAd();
    }

    /**
     * 广告加载失败时的回调函数
     * @param error 加载失败的错误对象
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        //再加载下一个
        Log.i( TAG,"onInterstitialAdLoadFailed" + " - errorCode:" + error.getErrorCode()
                + " msg:" + error.getErrorMessage() );
        Log.i(TAG,error.toString());
        // The dialog is closed only when a request was waiting, and closing it also clears that
        // pending request.
        if(!showVideoFlag)dismissLoading();
        AppActivity.sendMsg("Inter_fillfailed", "{'fillfailed': " + error.getErrorCode() + "}");
        reloadAd();
    }

    /**
     * reloadVideoCount is reset only when it reaches 3, never on success. Example from 0: failures
     * move it to 1 and then 2, and each reloads. The third failure sets it back to 0 and leaves
     * loadState at 0 without loading, so the next showVideo starts a new load.
     */
    private void reloadAd() {
        loadState = 0;
        appActivity.cocosCallback("setInterState(" + loadState + ");");
        reloadVideoCount ++;
        if(reloadVideoCount < 3){
            loadAd();
        }else{
            reloadVideoCount=0;
        }
    }

    /**
     * 广告准备就绪时的回调函数
     */
    @Override
    public void  onInterstitialAdReady() {
        Log.i( TAG,"onInterstitialAdReady" );
        loadState = 2;
        appActivity.cocosCallback("setInterState(" + loadState + ");");
        // A request made while the ad was loading is fulfilled here as soon as the ad arrives.
        if(!showVideoFlag && IronSource.isInterstitialReady())IronSource.showInterstitial();
        AppActivity.sendMsg("Inter_fill", "{'fill': 0}");
    }

    /**
     * 广告显示失败时的回调函数
     * @param error 显示失败的错误对象
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.i( TAG,"onInterstitialAdShowFailed" + " - errorCode:" + error.getErrorCode()
                + " msg:" + error.getErrorMessage() );

        if(!showVideoFlag){
            dismissLoading();
            AppActivity.sendMsg("Inter_showfailed", "{'showfailed': 0}");
        }

        loadState = 0;
        appActivity.cocosCallback("setInterState(" + loadState + ");");
        //再加载下一个
        reloadAd();
    }

    /**
     * 广告开始展示时的回调函数
     */
    @Override
    public void onInterstitialAdOpened() {
        Log.i( TAG,"onInterstitialAdOpened" );
        AppActivity.sendMsg("Inter_show", "{'show': 0}");
    }

    /**
     * 广告关闭时的回调函数
     */
    @Override
    public void onInterstitialAdClosed() {
        Log.i( TAG,"onInterstitialAdClosed" );

        showVideoFlag = true;
        // This also sets showVideoFlag back to true, but asynchronously on the UI thread.
        dismissLoading();

        //加载下一个
        loadAd();
        AppActivity.sendMsg("Inter_close", "{'close': 0}");
    }

    /**
     * 广告显示成功时的回调函数
     */
    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.i( TAG,"onInterstitialAdShowSucceeded" );
        AppActivity.sendMsg("Inter_completed", "{'completed': 0}");
    }

    /**
     * 广告点击时的回调函数
     */
    @Override
    public void onInterstitialAdClicked() {
        Log.i( TAG,"onInterstitialAdClicked" );
    }


    private void loadAd() {
        loadState = 1;
        appActivity.cocosCallback("setInterState(" + loadState + ");");
        IronSource.loadInterstitial();
        AppActivity.sendMsg("Inter_load", "{'load': 0}");
    }

    private void showLoading() {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i( TAG,"showLoading" );
                LoadingDlg.getInstance().showLoading(appActivity);
            }
        });
    }

    private void dismissLoading() {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i( TAG,"dismissLoading" );
                LoadingDlg.getInstance().dismissLoading();
                // The flag resets only when this posted task runs, not when dismissLoading
                // returns.
                showVideoFlag = true;
            }
        });
    }

    public void showVideo() {
        Log.i( TAG,"showVideo" );
        AppActivity.sendMsg("Inter_request", "{'request': 0}");
        // A request that arrives while a load is in flight (loadState 1), or while another request
        // is pending, matches neither branch and only sends Inter_request.
        if(IronSource.isInterstitialReady() && showVideoFlag){
            showLoading();
            Log.i( TAG,"showVideo 1" );
            showVideoFlag = false;
            IronSource.showInterstitial();
        }else if(loadState == 0 && showVideoFlag){
            Log.i( TAG,"showVideo 2" );
            showVideoFlag = false;
            showLoading();
            loadAd();
        }
    }

}
