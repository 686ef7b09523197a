/*
 * Keeps a static reference to the running application and starts the GDT ad SDK, either at launch
 * when the stored privacy consent flag is true or later when a message reaches the handler.
 */
package com.lemon.play.supertractor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.e.comm.managers.GDTAdSdk;

public class MMUApplication extends Application {

    private static MMUApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.out.println("游戏启动");

        // The flag defaults to false, so without a stored consent the SDK is not started here.
        boolean result = this.getSharedPreferences("com.tencent.tmgp.supertractor", Context.MODE_PRIVATE).getBoolean("ysxy", false);
        System.out.println("MMUApplication是否同意隐私协议"+result);
        if (result) {
            GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        }
    }

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            System.out.println("开始初始广告操作");
            // Uses the static instance set in onCreate rather than the callback's own context.
            GDTAdSdk.init(MMUApplication.instance,"YOUR_GDT_APP_ID");
            return false;
        }
    });

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static MMUApplication getInstance() {
        return instance;
    }

}
