/*
 * Runs the game screen: the static block loads the native library behind SetState, Clear, SetUpNum
 * and the other native methods, and onCreate sizes the paint area from the real screen size before
 * InitData. Consent is stored under the preference key "ysxy"; it decides whether onCreate sets up
 * YSDK, and both login buttons check it. The options menu and the popup menu use the same logic to
 * start or restart a hand through those native calls and panelView. That logic checks
 * game.bgIndex, where -1 disables starting, and asks YSDK for the login record before a restart.
 * Settings return through onActivityResult with request code 0, canShowAd throttles interstitial
 * ads and an ad click stops further loads, and a background thread starts the daily update check
 * ten seconds after onCreate.
 */
package com.lemon.play.supertractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.db.DownloadDao;
import com.example.multi.UpdateManager;
import com.lemon.publish.DeviceInfo;
import com.lemon.publish.PrivacyPolicyController;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;
import net.uuapps.ad.AdLogger;
import net.uuapps.ad.AdManager;
import com.tencent.tmgp.supertractor.R;
import com.tencent.tmgp.yybtestsdk.AppUtils;
import com.tencent.tmgp.yybtestsdk.IShowView;
import com.tencent.tmgp.yybtestsdk.YSDKCallback;
import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;
import com.tencent.tmgp.yybtestsdk.utils.SPUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainUI extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener,UnifiedBannerADListener,UnifiedInterstitialADListener,UnifiedInterstitialMediaListener,IShowView
{

    /**
     * Passed to game.showTamperWarning in onCreate and again when the new-game button is clicked.
     */
    final int startCode = 7;
    public NetworkReceiver networkReceiver;
    /**
     * Assigned in onCreate, just before game is built and the receiver registered; the handlers,
     * dialogs and menu listeners reach the activity through this static field.
     */
    public static MainUI instance;
    Button newGameButton;
    public ImageView menuButton;

    PanelView panelView;
    /**
     * Each native method is bound through JNI to the library loaded in the static block below;
     * calling one whose symbol the library lacks throws UnsatisfiedLinkError.
     */
    public native void InitData();

    public native void SetCanPaint(int left,int top,int right,int bottom);
    public native int GetState();
    public native void SetState(int state);
    public native boolean PutOneCard();
    public native boolean PutFirstOneCard();
    public native int PutDown(int state,int size);
    public native void Clear();
    public native int GetFirstChuPockerSize();
    public native int GetBakFirstChuPockerSize();
    public native void SetUpNum(int num0,int num1,int zhuangIndex);
    public native int GetScore();

    public native void DaDi();
    public native int GetUpNum0();
    public native int GetUpNum1();
    public native int GetZhuangIndex();
    public native void SetSelPokers(byte[] pokers,int count);
    public native boolean ChuPai();
    public native boolean GetTiShi(int index);
    public native int GetTiShiIndex(int[] pokers);
    public native void RandCard();
    public native void GetCards(byte[] pokers,int[] counts);
    public native int GetImgIndex(byte poker);
    public native void GetDiCards(byte[] pokers);
    public native boolean ChuPai2(int index);
    public native int PeopleCanChu(int hand);
    public native int GetCardCount(int index);
    public native void SetIsWaiting(boolean wait);
    public native boolean IsWaiting();
    public native int GetBakChuCards(int index,byte[] pokers);
    public native int GetChuCards(int index,byte[] pokers);
    public native void GetScoreCards(byte[] pokers);
    public native void GetPaiBytes(byte[] pokers,int index);

    public native boolean IsPeople0CanLight(int hand);
    public native boolean UserLight(int hand);
    public native int GetLightPeopleIndex();
    public native int GetLightHuaIndex();
    public native byte GetCurLightZhuCard();
    public native boolean HasLighted();
    public native void Kou();
    public native int GetCurBitPeopleIndex();
    public native boolean IsLightDouble();
    public native int GetCurScore();
    public native void PeopleKou();

    public native int GetChuPaiIndex();

    public native boolean IsBegined();

    /**
     * Runs once at class initialisation, so the library is linked before onCreate calls
     * SetCanPaint, SetUpNum or InitData; if the library cannot be found, loadLibrary throws
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("dongyanmengsuper");
    }


    private boolean flagD = false;
    private boolean flagE = false;
    private int stateCode = 0;

    public boolean pendingFlag = false;
    public boolean waitingFlag = false;
    public boolean enabledFlag = true;

    public AlertDialog m_dialog;

    /**
     * Name of the private preferences file holding the consent flag "ysxy" and the values
     * saveState writes; it is also handed to UpdateManager, and logoutAccount clears the whole
     * file.
     */
    public static String prefsName = "com.tencent.tmgp.supertractor";
    public PrivacyPolicyController game;
    /**
     * Static, so it outlives this activity object; while it is false, onCreate and
     * onActivityResult force game.bgIndex to -1. Either menu sets it true when a hand is started.
     */
    public static boolean gameStarted = false;
    AlertDialog logoutDialog;
    /**
     * Counts CONNECTED broadcasts seen in a row by NetworkReceiver; any other connectivity state
     * resets it to 0, as do onDestroy and killApp.
     */
    public static int networkConnectCount = 0;

    // 根据协议文本加载结果切换协议对话框的显示内容
    public Handler agreementHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.arg1 picks the dialog layout. 1 only shows a toast saying the agreement file
            // could not be read. 2 shows the text with a retry row and hides agree, disagree and
            // close. 3 makes the dialog non-cancelable and offers agree and disagree. 4 shows the
            // text with just a close button and hides the hint. Other values change nothing.
            // Returning false lets Handler.handleMessage run as well.
            switch (msg.arg1)
            {
                case 1:
                    System.out.println("读取协议文件异常");
                    Toast.makeText(instance,"读取协议文件异常",Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    System.out.println("网络连接异常");
                    game.agreementTextView.setText(game.agreementText);
                    game.retryLayout.setVisibility(View.VISIBLE);
                    game.agreeButton.setVisibility(View.GONE);
                    game.disagreeButton.setVisibility(View.GONE);
                    game.closeButton.setVisibility(View.GONE);
                    break;
                case 3:
                    game.agreementDialog.setCancelable(false);
                    game.agreementTextView.setText(game.agreementText);
                    game.closeButton.setVisibility(View.GONE);
                    game.retryLayout.setVisibility(View.GONE);
                    game.agreeButton.setVisibility(View.VISIBLE);
                    game.disagreeButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    game.agreementTextView.setText(game.agreementText);
                    game.closeButton.setVisibility(View.VISIBLE);
                    game.hintView.setVisibility(View.GONE);
                    game.retryLayout.setVisibility(View.GONE);
                    game.agreeButton.setVisibility(View.GONE);
                    game.disagreeButton.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * Finishes the activity, then ends the process through killApp, which also resets
     * networkConnectCount.
     */
    public void exitApp(){
        finish();
        killApp();
        System.exit(0);
    }

    /**
     * Watches Wi-Fi and connectivity broadcasts for the life of the activity; onCreate registers
     * one receiver and onDestroy unregisters that same object.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接状态广播
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi打开和关闭的状态
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//配置更改后﹐或者手机的接入网络状态发生了变化
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterReceiver(){
        unregisterReceiver(networkReceiver);
    }

    /**
     * Undoes onCreate's setup: the network receiver is unregistered, a login progress dialog still
     * open is cancelled, a banner view is destroyed if one exists, and the connection count
     * restarts at 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if(progressDialog != null)
        {
            progressDialog.cancel();
        }

        if (bannerView != null) {
            bannerView.destroy();
        }
        networkConnectCount = 0;
    }

    /**
     * Logs the connection count, clears it, then kills this process by its own pid.
     */
    public void killApp(){
        AdLogger.log("adlog","desAd="+MainUI.networkConnectCount);
        networkConnectCount = 0;
        android.os.Process.killProcess(android.os.Process.myPid());
        networkConnectCount = 0;
    }

    @Override
    public void onNoAD(AdError error) {
        System.out.println("######onNoAD#######"+error.getErrorCode()+"=="+error.getErrorMsg());
    }

    /**
     * The interstitial is shown the moment it arrives, so the throttling in loadInterstitialAd
     * alone decides when ads appear; adLoading is cleared at the same time.
     */
    @Override
    public void onADReceive() {
        adReceived = true;
        adLoading = false;
        if (interstitialAD != null) {
            interstitialAD.show();
        }
    }

    protected boolean adLoading;
    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADOpened() {

    }

    /**
     * Empties the banner container after an ad closes; the null check covers a container that was
     * never attached.
     */
    @Override
    public void onADClosed() {
        if(adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onVideoCached() {

    }


    boolean adReceived;

    /**
     * The stored click count is loaded, raised by one and saved back through AdManager. adClicked
     * is never reset in this class, so loadInterstitialAd loads no more ads for the rest of this
     * activity's life. If AdManager then reports the user as ad-free, the container is emptied at
     * once.
     */
    @Override
    public void onADClicked() {
        adClicked = true;
        AdManager.loadClickCount(this);
        AdManager.clickCount = AdManager.clickCount + 1;
        AdManager.saveClickCount(this,AdManager.clickCount);
        boolean isAdFree = AdManager.isAdFree(this);
        if(isAdFree && adContainer != null)
        {
            adContainer.removeAllViews();
        }
    }

    /**
     * Emptied when an ad closes and after a click that makes the user ad-free.
     */
    RelativeLayout adContainer = null;

    private UnifiedBannerView bannerView;

    /**
     * Acts only on API 28 and later. The YSDK notch flag from SPUtils is passed to the SDK. When
     * the app's own notch flag is set, the window may draw into the short-edge cutout and lay
     * content out behind the status bar. Both flags default to false.
     */
    private void applyNotchSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean ysdkNotchSupport = SPUtils.getBoolean(this, SPUtils.KEY_YSDK_SUPPORT_NOTCH, false);
            YSDKApi.setNotchSupport(ysdkNotchSupport);

            boolean appNotchSupport = SPUtils.getBoolean(this, SPUtils.KEY_APP_IS_SUPPORT_NOTCH, false);
            if (appNotchSupport) { // 自定义游戏UI
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                //去除状态栏，实现全面屏效果
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Calls prepareYsdk first, so the SDK is initialised and holds a reference to this activity
     * before either button can call YSDKApi.login.
     */
    public void showLoginDialog()
    {
        prepareYsdk();
        final Dialog loginDialog = new Dialog(this,R.style.custom_dialog);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View parent = inflater.inflate(R.layout.login_dialog,null);
        Button qqLogin = parent.findViewById(R.id.qqdenglu);
        Button wxLogin = parent.findViewById(R.id.weixindenglu);
        // The checkbox is looked up in the activity's own layout, not in the inflated dialog view;
        // its state is restored from "ysxy", and each change is written back with commit, which
        // finishes before the call returns.
        readAgreementCheck = instance.findViewById(R.id.yueducheck);
        SharedPreferences sharedPreferences = instance.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        Boolean isAgree = sharedPreferences.getBoolean("ysxy",false);
        if(isAgree)
        {
            readAgreementCheck.setChecked(true);
        }
        else {
            readAgreementCheck.setChecked(false);
        }
        readAgreementCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(readAgreementCheck.isChecked())
                {
                    SharedPreferences.Editor editor = instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("ysxy", true);
                    editor.commit();
                }
                else {
                    SharedPreferences.Editor editor = instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("ysxy",false);
                    editor.commit();
                }
            }
        });
        // Both buttons close the dialog first; without a ticked checkbox they only show a toast,
        // so the user must open the dialog again to log in.
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                if(!readAgreementCheck.isChecked())
                {
                    Toast.makeText(instance,"你还没有同意用户协议和隐私政策",Toast.LENGTH_LONG).show();
                }
                else
                {
                    YSDKApi.login(ePlatform.QQ);
                }
            }
        });
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                if(!readAgreementCheck.isChecked())
                {
                    Toast.makeText(instance,"你还没有同意用户协议和隐私政策",Toast.LENGTH_LONG).show();
                }
                else
                {
                    YSDKApi.login(ePlatform.WX);
                }
            }
        });
        loginDialog.setContentView(parent);
        loginDialog.show();
        // The size is applied after show(): 35% of the screen width and 40% of its height,
        // truncated, so a 2400 x 1080 screen gives 840 x 432.
        loginDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams p = loginDialog.getWindow().getAttributes();
        p.width = (int)(width*0.35);
        p.height = (int)(height*0.4);
        loginDialog.getWindow().setAttributes(p);
    }

    /**
     * Starts YSDK with initDebug and routes the user, crash-report, anti-addiction and
     * register-window-close callbacks to one YSDKCallback, which is also stored as the pay
     * listener in YSDKDemoApi's static fields. It runs on every prepareYsdk call, so each time the
     * login dialog opens, this setup repeats with a fresh callback object.
     */
    public void initSdk() {

        YSDKApi.init(initDebug);

        YSDKDemoApi.sBuglyListener = new YSDKCallback();
        ysdkCallback = (YSDKCallback) YSDKDemoApi.sBuglyListener;
        //注册游戏的各种平台回调listener，在自己需要时实例化
        YSDKDemoApi.sUserListener = ysdkCallback;
        YSDKDemoApi.sPayListener = ysdkCallback;

        YSDKDemoApi.sAntiAddictListener = ysdkCallback;
        YSDKDemoApi.sRegisterWindowCloseListener = ysdkCallback;

        YSDKApi.setUserListener(YSDKDemoApi.sUserListener);
        YSDKApi.setBuglyListener(YSDKDemoApi.sBuglyListener);
        YSDKApi.setAntiAddictListener(YSDKDemoApi.sAntiAddictListener);

        YSDKApi.setAntiRegisterWindowCloseListener(YSDKDemoApi.sRegisterWindowCloseListener);
        applyNotchSupport();

        Log.d("LOG_TAG", "q16 = " + YSDKApi.getQImei() + " , q36 = " + YSDKApi.getQImei36());
    }


    @Override
    public void showToastTips(String tips) {
        Toast.makeText(this,tips,Toast.LENGTH_LONG).show();
    }

    @Override
    public void showResult(String s, YSDKDemoFunction ysdkDemoFunction) {

    }

    @Override
    public void hideResult() {

    }

    @Override
    public void resetMainView() {

    }

    @Override
    public void renderLogout() {

    }

    @Override
    public void showModule(BaseModule baseModule) {

    }

    /**
     * Resets the table through resetGame whenever the IShowView caller hides a module.
     */
    @Override
    public void hideModule() {
        resetGame();
    }

    /**
     * The work is posted with runOnUiThread so any thread can call this; the dialog is created on
     * demand and shown only if it is not already visible.
     */
    @Override
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(MainUI.this);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.setTitle("登录中...");
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * progressDialog is set back to null after dismissal, so the next showProgressBar builds a
     * fresh dialog.
     */
    @Override
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * YSDK sees every result first. Request code 0 is the one openSettings uses, and its branch
     * copies values from the default SharedPreferences into game.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        YSDKApi.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode)
        {
            case 0:
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                Boolean isSoundOn = preferences.getBoolean("key_options_voice", true);

               String vCardIndex = preferences.getString("key_options_depth_frequency", "0");
                if(isSoundOn==true)
                {
                    game.soundOpened = 1;
                }
                else
                {
                   game.soundOpened = 0;
                }


                // The index is stored as a string; Integer.parseInt turns "2" into 2 and throws
                // NumberFormatException for text that is not a plain integer. Card images are
                // reloaded only when the index actually changed.
                int index = Integer.parseInt(vCardIndex);
                if(index != game.viewCardIndex)
                {
                   game.viewCardIndex = index;
                    panelView.board.reloadImages();
                }

                game.hintEnabled = preferences.getBoolean("chupaitishi",false);

                // When the index differs, the first check reloads the background only if a game
                // has started, and the second check covers the case with no game started. Either
                // way game.bgIndex equals the chosen index before saveSettings runs.
                int bgIndex = Integer.parseInt(preferences.getString("iBgIndex","0"));
                if(bgIndex != game.bgIndex  && gameStarted)
                {
                   game.bgIndex=bgIndex;
                    panelView.board.loadBackground();
                }

                if(bgIndex != game.bgIndex)
                {
                   game.bgIndex=bgIndex;
                    panelView.board.loadBackground();
                }
               // saveSettings runs while bgIndex still holds the chosen value. Only afterwards,
               // with no game started, is it forced to -1 and the board reloaded, which also keeps
               // the menu start item inactive.
               game.saveSettings();
                if(!gameStarted)
                {
                   game.bgIndex = -1;
                    panelView.board.loadBackground();
                }

                panelView.invalidate();
            }
            break;
        }
    }

    public ProgressDialog progressDialog;



    /**
     * onStop, onPause and onResume each forward the event to YSDK after the platform call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YSDKApi.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSDKApi.onResume(this);
    }

    /**
     * Set true by isLoggedIn when YSDK reports a login record; nothing in this class sets it back
     * to false.
     */
    public boolean loggedIn = false;

    /**
     * Asks YSDK for the stored login record: ret 0 counts as logged in and any other code as not.
     * The local result is returned, not the loggedIn field, so a later failed check still returns
     * false.
     */
    public boolean isLoggedIn()
    {
        boolean isLoggedIn = true;
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        System.out.println("#######IsLoginState###############"+ret.ret);
        if(ret.ret != 0)
        {
            isLoggedIn = false;
        }
        else {
            instance.loggedIn = true;
        }

        return isLoggedIn;
    }

    public  Signature m_playid;
    YSDKCallback ysdkCallback;

    boolean backLoginFlag = false;
    /**
     * The panel's pending refresh, deal and reset callbacks are removed before Clear, so none of
     * them runs against the cleared native state. bgIndex -1 is what loadBackground then reloads
     * with, and it keeps the menu start item inactive while it stays -1.
     */
    public void resetGame()
    {
        System.out.println("backlogin==="+backLoginFlag);

        instance.game.bgIndex = -1;
        panelView.refreshHandler.removeCallbacks(panelView.refreshRunnable);
        panelView.dealHandler.removeCallbacks(panelView.dealRunnable);
        panelView.resetHandler.removeCallbacks(panelView.resetRunnable);
        instance.Clear();
        panelView.board.loadBackground();
        panelView.board.clearSelected();
        panelView.invalidate();
    }

    /**
     * Passed to YSDKApi.init by initSdk.
     */
    public boolean initDebug = true;

    /**
     * The WeakReference lets YSDKDemoApi's static field point at this activity without keeping it
     * in memory after it is destroyed.
     */
    public void prepareYsdk() {
        initSdk();
        YSDKDemoApi.sActivityRef =  new WeakReference<Activity>(this);
        YSDKApi.setAntiAddictLogEnable(false);
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; a swipe brings them back only
     * briefly.
     */
    public void setImmersiveMode() {
        // Hide the status bar.
        int decorViewUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(decorViewUiFlags);

        // 适配刘海屏全面屏手机(Android 9.0 以上)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    public int screenWidth ;
    float density;

    public int screenHeight;

    CheckBox readAgreementCheck;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Replaced by createInterstitialAd on each load; onADReceive shows whatever ad this field
     * holds.
     */
    private UnifiedInterstitialAD interstitialAD;
    private String interstitialPosId;
    private boolean interstitialReady;

    private void onAdPrepared(){

    }

    /**
     * Closes and destroys any previous interstitial before the field is overwritten, clears
     * interstitialReady, and records the position id with the new ad.
     */
    private UnifiedInterstitialAD createInterstitialAd(){
        if(interstitialAD!=null){
            interstitialAD.close();
            interstitialAD.destroy();
        }

        interstitialReady = false;

        String posId = getPosId();
        interstitialAD = new UnifiedInterstitialAD(this,posId,this);
        interstitialAD.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
            }
        });
        interstitialAD.setMediaListener(this);
        interstitialAD.setLoadAdParams(buildAdParams("interstitial"));
        interstitialPosId = posId;
        return interstitialAD;
    }

    /**
     * Tags every load request with a dev-extra map: custom_key carries the caller's label, such as
     * "interstitial" from createInterstitialAd, and the other two entries are fixed.
     */
    public static LoadAdParams buildAdParams(String custom_data){
        Map<String, String> devExtra = new HashMap<String, String>();
        devExtra.put("custom_key", custom_data);
        devExtra.put("staIn", "com.qq.e.demo");
        devExtra.put("thrmei", "aaaa_bbbb_cccc_dddd");
        LoadAdParams params = new LoadAdParams();
        params.setDevExtra(devExtra);
        return params;
    }

    /**
     * Does nothing after an ad click or inside the throttle window; otherwise it builds a new ad
     * object and starts loading, and onADReceive shows the ad when it arrives.
     */
    public void loadInterstitialAd(){
        if(adClicked)
        {
            return;
        }
        if(canShowAd())
        {
            interstitialAD = createInterstitialAd();
            onAdPrepared();
            interstitialAD.loadAD();
        }
    }

    private long lastAdTime = 0;

    /**
     * Also stores the time whenever it returns true, so calling it only to check uses up the
     * window. The first call sees lastAdTime 0 and a difference far above 120000 ms, so it returns
     * true and stores now. A call 30 s later gets 30000 < 120000 with lastAdTime set and returns
     * false. At 120 s or later it returns true again.
     */
    public boolean canShowAd() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastAdTime;

        long interval = 120 * 1000; // 2分钟，单位为毫秒

        if (timeDiff >= interval) {
            lastAdTime = currentTime; // 更新上次调用的时间戳
            return true;
        } else {
            return lastAdTime == 0; // 如果上次调用时间不存在（即首次调用），则可以显示广告
        }
    }

    public boolean adClicked = false;

    protected String getPosId(){
        return "YOUR_AD_POS_ID";
    }

    /**
     * The window feature and flags are set before setContentView, which the platform requires for
     * requestWindowFeature. SetCanPaint, the board layout and loadState all run before InitData.
     * The SDK setup and the ad-free check run here only if the user already accepted the
     * agreement.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String brand = DeviceInfo.brand;

        // equals is case-sensitive: only a brand of exactly "xiaomi" skips the hidden-navigation
        // flags and translucent navigation, and every device still goes through setImmersiveMode.
        if(brand.equals("xiaomi"))
        {
            System.out.println("是小米手机");
        }
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setImmersiveMode();

        instance = this;
        game = new PrivacyPolicyController();
        registerReceiver();
        // Each branch logs differently but inflates the same maingg layout, which must be in place
        // before the findViewById calls below.
        if(game.isNotFirstDay()) {
            boolean networkAvailable = game.isNetworkAvailable(MainUI.this);
            if (networkAvailable) {
                Log.v("onCreate","Mobwin");
                setContentView(R.layout.maingg);
            }
            else
                {
                    Log.v("onCreate","KG");
                    setContentView(R.layout.maingg);
                }
        }
        else
        {
            setContentView(R.layout.maingg);
        }

        String userAgreement = "《用户协议》";
        String privacyPolicy = "《隐私政策》";

        // Build the entire content message using String.format() for easier readability
        String contentMsg = String.format(
                "我已阅读并同意%s和%s及第三方信息共享清单",
                userAgreement,
                privacyPolicy
        );
        String disclaimerTitle = "用户协议和隐私政策概要";

        game.setupAgreementLinks(instance, disclaimerTitle, contentMsg, com.bytedance.sdk.openadsdk.R.color.colorAccent, game);

        YSDKApi.onCreate(this); //YSDK onCreate 函数必须在 activty.onCreate 中调用
        YSDKDemoApi.sShowView = this;
        AppUtils.updateActivity(this);
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Boolean isAgree  = sharedPreferences.getBoolean("ysxy",false);
        System.out.println("onCreate是否同意隐私协议"+isAgree);
        // Without stored consent the SDK is not prepared here; showLoginDialog prepares it later.
        if(isAgree) {
            prepareYsdk();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕不熄灭,相关代码,
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        WindowManager wm = getWindowManager();
        Point size=new Point();
        // getRealSize includes the system bar area, so the paint area and the board cover the
        // whole physical screen while the bars are hidden.
        wm.getDefaultDisplay().getRealSize(size);
        screenWidth=size.x;
        screenHeight=size.y;
        if(isAgree) {
            AdManager.isAdFree(this);
        }
        game.isSameDayAsFirstGgLaunch();
        newGameButton = findViewById(R.id.btnNew);
        newGameButton.setVisibility(View.GONE);
        if(IsBegined())
        {
            newGameButton.setVisibility(View.GONE);
        }
        // The button starts hidden; if it is shown again, a click repeats showTamperWarning with
        // startCode, hides the button, advances the panel state and plays sound 1.
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                game.showTamperWarning(startCode);

                newGameButton.setVisibility(View.GONE);
                panelView.onStateChanged();
                game.playSound(1);
            }
        });
        menuButton = findViewById(R.id.MenuButton);
        menuButton.setVisibility(View.GONE);
        findViewById(R.id.MenuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClick(v);
            }
        });

        game.loadSettings();
        game.loadSounds();

        // Settings are loaded first, so for a game not yet started the -1 override wins over the
        // stored index.
        if(!gameStarted) {
            instance.game.bgIndex = -1;
        }
        System.out.println("屏幕================="+screenWidth+"=="+screenHeight);
        // The native side gets the full real screen as its paint area, matching the bounds given
        // to panelView.board next.
        this.SetCanPaint(0,0,screenWidth,screenHeight);
        panelView = findViewById(R.id.panelview);
        panelView.board.layout(0,0,screenWidth,screenHeight);
        panelView.board.reloadImages();
        loadState();
        game.showTamperWarning(startCode);
        InitData();
        // Waits 10 s off the UI thread, then passes the update check to updateHandler; the message
        // code 0 is not read there.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(10*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs on that thread.
     */
    private Handler updateHandler = new Handler() {  //版本更新

        public void handleMessage(Message msg) {
            try {

                UpdateManager manager = new UpdateManager(MainUI.this);

                manager.xmlFileName = "up_djpokerup.xml";
                UpdateManager.apkName = "djpokerup.apk";
                //更新信息保存到SharedPreferences文件中
                manager.prefsName = prefsName;

                // The system property updateServerUrl overrides the server address; otherwise the
                // built-in default is used.
                manager.serverUrl = System.getProperty("updateServerUrl", "https://updates.example/update/");
                //下载信息保存到DownloadDao
                DownloadDao.dbName ="djpokerup";

                //是否有网络
                if (manager.isNetworkAvailable()) {
                    // Today's date as yyyyMMdd is compared with the date game last saved. On the
                    // same day a check repeats only while isUpdateFinished is false; on a new day
                    // it always runs. Both paths save today's date after checking.
                    String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    String softUpdateDate = game.getSoftUpdate();

                    //一天更新一次
                    if (date.equals(softUpdateDate)) {
                        boolean finished = manager.isUpdateFinished();
                        if (!finished) {
                            manager.checkForUpdate();
                            game.saveSoftUpdate(date);
                        }
                    } else {
                        manager.checkForUpdate();
                        game.saveSoftUpdate(date);
                    }
                } else {
                    // Offline, shouldDownload is called with the installed version code and false
                    // instead of asking the server.
                    manager.shouldDownload(manager.getInstalledVersionCode(),false);
                }
            } catch (Exception e) {
                // Any Exception thrown during the update step is caught here and dropped.
                e.getMessage();

            }
        }
    };

    int selfScore = 0;
    /**
     * Adds the native current score to selfScore and persists it. A positive score counts in full
     * with sound 5; zero or a negative score counts at half with sound 6. Java division truncates
     * toward zero, so -5 adds -2 and 0 adds 0.
     */
    public void addRoundScore()
    {
        int score = GetCurScore();
        if(score > 0)
        {
           selfScore += score;
           game.playSound(5);
        }
        else
        {
           selfScore += score/2;
           game.playSound(6);
        }
        saveState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void openSettings()
    {
        // Request code 0 ties the Settings result to the case handled in onActivityResult.
        Intent optionsActivity = new Intent(this, Settings.class);
        startActivityForResult(optionsActivity, 0);
    }

    /**
     * The wait dialog is built up front but shown only after the user confirms. Confirming logs
     * out of YSDK, empties the prefsName preferences with apply (consent, score and round data
     * included), and kills the process 5000 ms later on the main looper. The wait dialog cannot be
     * cancelled in the meantime.
     */
    public void logoutAccount()
    {
        logoutDialog = new AlertDialog.Builder(instance).setTitle("").setMessage("正在注销您的账户及清除所有个人信息，请稍候！")
                .setCancelable(false)
                .create();
        new AlertDialog.Builder(instance).setTitle("友情提示").setMessage("此操作将注销您的账户及清除所有个人信息，并且会退出当前应用，请确认是否执行？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutDialog.show();
                        YSDKApi.logout();
                        instance.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit().clear().apply();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logoutDialog.dismiss(); //取消对话框
                                int pid = android.os.Process.myPid(); //获取进程id
                                android.os.Process.killProcess(pid); //杀掉本应用
                            }
                        },5000);
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Mirrors onOptionsItemSelected: both inflate R.menu.main and handle each item the same way,
     * so a change to one belongs in the other.
     */
    public void menuClick(View v)
    {
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.MenuButton));
        popupMenu.getMenuInflater().inflate(R.menu.main,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.menu_options:
                        openSettings();
                        break;
                    case R.id.menu_exit:
                    {
                        new AlertDialog.Builder(instance).setTitle("退出").setMessage("您确定要退出吗？")
                                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitApp();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                game.playSound(1);
                            }
                        }).show();
                    }
                    break;
                    // Nothing happens while game.bgIndex is -1. If the native side reports no
                    // begun game, the hand starts at once. Once a game has begun, a logged-in user
                    // must confirm a restart and anyone else gets the login dialog.
                    case R.id.menu_settings:
                        if(instance.game.bgIndex == -1)
                        {
                            break;
                        }
                        if(!IsBegined())
                        {
                            gameStarted = true;
                            instance.game.loadSettings();
                            instance.panelView.board.reloadImages();
                            instance.newGameButton.setVisibility(View.GONE);
                            instance.panelView.onStateChanged();
                            instance.game.playSound(1);
                        }
                        else
                        {
                            if(instance.isLoggedIn()) {
                                new AlertDialog.Builder(instance).setTitle("开始").setMessage("您确定要重新开始吗？")
                                        .setPositiveButton("开始", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                gameStarted = true;
                                                game.playSound(1);
                                                // Restart: the native state is set to 10 and
                                                // cleared, and SetUpNum(2, 2, -1) uses the same
                                                // values loadState falls back to when nothing is
                                                // saved.
                                                SetState(10);
                                                newGameButton.setVisibility(View.GONE);
                                                instance.Clear();
                                                instance.SetUpNum(2, 2, -1);

                                                panelView.onStateChanged();

                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        game.playSound(1);
                                    }
                                }).show();
                            }
                            else
                            {
                                instance.showLoginDialog();
                            }
                        }

                        // Only this case returns true; every other case ends at return false.
                        return  true;
                    case R.id.menu_loginOut:
                        logoutAccount();
                        break;
                    case R.id.yszc:
                        SharedPreferences sharedPreferences = instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        Boolean isAgree  = sharedPreferences.getBoolean("ysxy",false);
                        game.showPolicyDialog(isAgree, instance, "用户协议和隐私政策概要", game.welcomeText, R.color.link, game);
                        break;
                }
                return false;

            }
        });
        popupMenu.show();
    }

    /**
     * Reached through the options menu inflated in onCreateOptionsMenu, with the same item
     * handling as menuClick: true for the start item and false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_options:
                openSettings();
                break;
            case R.id.menu_exit:
            {
                new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        game.playSound(1);
                    }
                }).show();
            }
                break;
            case R.id.menu_settings:
                if(instance.game.bgIndex == -1)
                {
                    break;
                }

                if(!IsBegined())
                {
                    gameStarted = true;
                    instance.game.loadSettings();
                    instance.panelView.board.reloadImages();
                    instance.newGameButton.setVisibility(View.GONE);
                    instance.panelView.onStateChanged();
                    instance.game.playSound(1);
                }
                else
                {
                    if(instance.isLoggedIn()) {
                        new AlertDialog.Builder(this).setTitle("开始").setMessage("您确定要重新开始吗？")
                                .setPositiveButton("开始", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        gameStarted = true;
                                        game.playSound(1);
                                        SetState(10);
                                        newGameButton.setVisibility(View.GONE);
                                        instance.Clear();
                                        instance.SetUpNum(2, 2, -1);

                                        panelView.onStateChanged();

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                game.playSound(1);
                            }
                        }).show();
                    }
                    else
                    {
                        instance.showLoginDialog();
                    }
                }
                return  true;
            case R.id.menu_loginOut:
                logoutAccount();
                break;
            case R.id.yszc:
                SharedPreferences sharedPreferences = instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
               Boolean isAgree  = sharedPreferences.getBoolean("ysxy",false);
               game.showPolicyDialog(isAgree, instance, "用户协议和隐私政策概要", game.welcomeText, R.color.link, game);
                break;
        }
        return false;
    }

    /**
     * Back opens an exit confirmation and returns true, so the platform's default back handling
     * does not finish the activity; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitApp();
                        killApp();
                        System.exit(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        game.playSound(1);
                    }
                }).show();
            }
            return true;
            default:
                return super.onKeyDown(keyCode,keyEvent);
        }
    }

    /**
     * Writes selfScore and the three round values read from native code under fixed keys, using
     * commit so they are stored before it returns; loadState reads the same keys.
     */
    public void saveState(){
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SelfScore0",selfScore);
        editor.putInt("UpNum0",GetUpNum0());
        editor.putInt("UpNum1",GetUpNum1());
        editor.putInt("ZhuangIndex",GetZhuangIndex());
        editor.commit();
    }
    /**
     * The defaults 2, 2 and -1 apply when nothing was saved or after logoutAccount cleared the
     * file, and they go straight to SetUpNum.
     */
    private void loadState(){
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        selfScore = sharedPreferences.getInt("SelfScore0",0);
        SetUpNum(sharedPreferences.getInt("UpNum0",2),sharedPreferences.getInt("UpNum1",2),sharedPreferences.getInt("ZhuangIndex",-1));
    }

    /**
     * A Wi-Fi state change reads the state extra but changes nothing; only connectivity broadcasts
     * move networkConnectCount.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Three CONNECTED broadcasts in a row leave the count at 3, and one broadcast with
                // any other state drops it back to 0.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    AdLogger.log("adlog", "有网络连接" + networkConnectCount);
                    networkConnectCount++;
                } else {
                    AdLogger.log("adlog", "无网络连接");
                    networkConnectCount = 0;
                }
            }
        }
    }
}
