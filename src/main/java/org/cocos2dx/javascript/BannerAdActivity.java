/*
 * Manages a single IronSource bottom banner for the Cocos game. It creates and loads the banner,
 * keeps it hidden in a bottom-centred FrameLayout on AppActivity.rootView, and reveals it when
 * showAd is called. loadState tracks the cycle, and the SDK callbacks move it forward or back to
 * 0. Hiding destroys the banner and at once starts loading a fresh one, so a later showAd can
 * often reveal it straight away. showAd and hideAd do their work on the UI thread, and each step
 * is reported to the game through AppActivity.sendMsg.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class BannerAdActivity implements BannerListener {

    /**
     * 0 means no banner exists, 1 means one was created and is loading, and 2 means the SDK
     * reported it loaded. showAd's reveal branch and destroyAndDetachBanner act only on 2.
     */
    private int loadState = 0;
    private AppActivity appActivity;
    private static String TAG = "#Office Grudge-BannerAd:";
    private FrameLayout mBannerParentLayout;

    private IronSourceBannerLayout mIronSourceBannerLayout;

    public int reloadVideoCount = 0;

    private int retryAttempt;

    /**
     * Set by hideAd. If that happens before the load finishes, onBannerAdLoaded sees it and tears
     * the banner down as soon as it arrives.
     */
    private boolean isHideAd = false;
    /**
     * True while the banner may be revealed. showAd clears it once the banner is visible, so
     * repeated showAd calls do nothing until a hide or a failure sets it back.
     */
    private boolean showAdFlag = true;

    public BannerAdActivity(AppActivity activity) {
        appActivity=activity;
        loadState = 0;
        Log.i(TAG," init ");
        initAd();
    }


    private void initAd() {
        createAndloadBanner();
    }


    private void createAndloadBanner() {
        Log.i(TAG,"createAndloadBanner");
        // Without a root view nothing is created and loadState stays 0, so a later showAd retries.
        if(AppActivity.rootView==null)return;
        isHideAd = false;
        AppActivity.sendMsg("Banner_load", "{'load': 0}");
        ISBannerSize size = ISBannerSize.BANNER;
        // 实例化 Banner
        mIronSourceBannerLayout = IronSource.createBanner(appActivity, size);
        if (mIronSourceBannerLayout != null) {
            loadState = 1;
            // The parent layout is built on the UI thread after this method returns, so
            // mBannerParentLayout can still be null when the load completes. showAd checks for
            // that.
            AppActivity.rootView.post(new Runnable() {
                @Override
                public void run() {
                    // 游戏或应用的Activity中创建父布局
                    if(mBannerParentLayout != null){
                        mBannerParentLayout.removeAllViews();
                    }
                    mBannerParentLayout = new FrameLayout(appActivity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // 设置屏幕居中底部位置
                    params.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    mBannerParentLayout.setLayoutParams(params);
                    // Starts GONE so a loaded banner stays invisible until showAd makes it
                    // visible.
                    mBannerParentLayout.setVisibility(View.GONE);
                    mBannerParentLayout.addView(mIronSourceBannerLayout);

                    AppActivity.rootView.addView(mBannerParentLayout);
                }
            });
            // 设置监听器
            mIronSourceBannerLayout.setBannerListener(this);
            // 加载 Banner
            IronSource.loadBanner(mIronSourceBannerLayout);

        } else {
            showAdFlag = true;
            // 处理 banner 为 null 的情况
            Log.d(TAG, "IronSource.createBanner returned null");
        }
    }

    private void destroyAndDetachBanner(){
        // Acts only on a loaded banner. While a load is in flight, hideAd relies on isHideAd
        // instead.
        if(mBannerParentLayout != null && mIronSourceBannerLayout != null && loadState == 2){
            IronSource.destroyBanner(mIronSourceBannerLayout);
            mBannerParentLayout.setVisibility(View.INVISIBLE);
            mBannerParentLayout.removeView(mIronSourceBannerLayout);
            mBannerParentLayout.removeAllViews();
            AppActivity.rootView.removeView(mBannerParentLayout);
            mBannerParentLayout = null;
            mIronSourceBannerLayout = null;
            isHideAd = false;
            loadState = 0;
            showAdFlag=true;
            Log.i(TAG,"destroyAndDetachBanner");
            // The next banner starts loading straight after this one is torn down, so a hide also
            // begins the reload.
            createAndloadBanner();
            AppActivity.sendMsg("Banner_close", "{'close': 0}");
        }
    }

    @Override
    public void onBannerAdLoaded() {
        Log.i(TAG,"onBannerAdLoaded");
        loadState = 2;
        if(mIronSourceBannerLayout != null){
            // Example: hideAd during loading sets isHideAd while loadState is 1, so its destroy is
            // skipped. When the load lands here, loadState is 2 and the banner is destroyed and
            // replaced.
            if(isHideAd){
                destroyAndDetachBanner();
            }else{
                showAdFlag = true;
            }
        }
        AppActivity.sendMsg("Banner_fill", "{'fill': 0}");
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        Log.i(TAG,"onBannerAdLoadFailed"+"  - errorCode:" + error.getErrorCode()
                + " msg:" + error.getErrorMessage() );
        Log.i(TAG,error.toString());
        // No retry is scheduled here. loadState 0 lets the next showAd create and load a new
        // banner.
        loadState = 0;

        if(mBannerParentLayout != null){
            mBannerParentLayout.removeAllViews();
            AppActivity.rootView.removeView(mBannerParentLayout);
        }

        if(mIronSourceBannerLayout != null){
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }

        mBannerParentLayout = null;
        mIronSourceBannerLayout = null;
        isHideAd = false;
        showAdFlag = true;
        AppActivity.sendMsg("Banner_fillfailed", "{'fillfailed': 0}");
    }

    @Override
    public void onBannerAdClicked() {
        Log.i(TAG,"onBannerAdClicked");
    }

    @Override
    public void onBannerAdScreenPresented() {
        Log.i(TAG,"onBannerAdScreenPresented");
    }

    @Override
    public void onBannerAdScreenDismissed() {
        Log.i(TAG,"onBannerAdScreenDismissed");
    }

    @Override
    public void onBannerAdLeftApplication() {
        Log.i(TAG,"onBannerAdLeftApplication");
    }

    private void loadAd() {
    }

    public void hideAd() {
        Log.i(TAG,"hideAd");
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The flag is set before destroying, so a banner that is still loading is dropped
                // when onBannerAdLoaded fires.
                isHideAd = true;
                destroyAndDetachBanner();
            }
        });
    }

    public void showAd() {
        Log.i(TAG,"showAd-->" + showAdFlag+"---"+loadState);

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showAdFlag == true && loadState == 2 && mBannerParentLayout != null){
                    isHideAd = false;
                    showAdFlag = false;
                    mBannerParentLayout.setVisibility(View.VISIBLE);
                    AppActivity.sendMsg("Banner_show", "{'show': 0}");
                }else if(showAdFlag == true && loadState == 0){
                    createAndloadBanner();
                }
            }
        });
    }

}
