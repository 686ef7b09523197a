/*
 * Holds the game's settings in public fields and stores them in the default preferences, plays
 * sound effects through a SoundPool, keeps the first-launch and update dates in the game's named
 * preferences, checks the package signature and builds the agreement dialog. It reaches the
 * activity through the static MainUI.instance, which must exist before those calls. In the
 * agreement flow, setupAgreementLinks adds links that call showPolicyDialog; that builds the
 * dialog, keeps its views in public fields and starts loadAgreement, whose thread sends a status
 * code in arg1 to MainUI.agreementHandler. The agreed flag is stored under "ysxy" and mirrored in
 * the check box.
 */
package com.lemon.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.play.supertractor.MMUApplication;
import com.lemon.play.supertractor.MainUI;
import com.tencent.tmgp.supertractor.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 游戏设置、音效、日期记录、签名校验以及用户协议和隐私政策的显示。
 */
public class PrivacyPolicyController {

    // 正式签名证书的 SHA-256（十六进制小写）。正式发布密钥不在源码中，这里留空，
    // 所以这里构建的每个安装包都会显示签名异常提示。
    static final String EXPECTED_CERT_SHA256 = "";

    // 设置
    public int soundOpened = 1;       // 1 开启音效
    public int viewCardIndex = 0;     // 牌面样式 0-2
    public boolean hintEnabled = false;
    public boolean handMode = false;
    public int bgIndex = -1;          // -1 为开始画面
    /**
     * Changed here only by resetRound.
     */
    public int roundState = 0;

    // 协议
    public String welcomeText = "欢迎使用本游戏！在您使用前，请仔细阅读《用户协议》和《隐私政策》。"
            + "我们会按照协议内容收集、使用您的必要信息（如设备信息、网络状态），用于登录、广告展示和版本更新。"
            + "未经您同意，我们不会向第三方提供您的个人信息。您可以在菜单“隐私政策”中随时查看完整内容。"
            + "点击“同意”即表示您已阅读并同意上述协议。";
    /**
     * Written by the loadAgreement thread: the welcome text when offline, the asset contents on
     * success, and left as it was when reading fails.
     */
    public String agreementText = "";
    /**
     * These views are null until showPolicyDialog runs; each call builds a new dialog and replaces
     * all of them.
     */
    public AlertDialog agreementDialog;
    public TextView agreementTextView;
    public View hintView;
    public View retryLayout;
    public Button agreeButton;
    public Button disagreeButton;
    public Button closeButton;

    SoundPool soundPool;
    /**
     * Seven slots with index 0 never loaded; slots 1 to 6 hold the six sounds, so playSound
     * expects 1 to 6.
     */
    int[] soundIds = new int[7];

    public void resetRound(int n) {
        roundState = n;
    }

    public void loadSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainUI.instance);
        // The stored boolean becomes 1 or 0 to match soundOpened.
        soundOpened = preferences.getBoolean("key_options_voice", true) ? 1 : 0;
        // Stored as strings, so a value that is not a number makes parseInt throw
        // NumberFormatException.
        viewCardIndex = Integer.parseInt(preferences.getString("key_options_depth_frequency", "0"));
        hintEnabled = preferences.getBoolean("chupaitishi", false);
        handMode = preferences.getBoolean("hand", false);
        // Loading replaces the -1 start-screen value with the stored index, or 0 when none is
        // stored.
        bgIndex = Integer.parseInt(preferences.getString("iBgIndex", "0"));
    }

    public void saveSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainUI.instance).edit();
        editor.putBoolean("key_options_voice", soundOpened == 1);
        editor.putString("key_options_depth_frequency", Integer.toString(viewCardIndex));
        editor.putBoolean("chupaitishi", hintEnabled);
        editor.putBoolean("hand", handMode);
        editor.putString("iBgIndex", Integer.toString(bgIndex));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    // 出牌和返回按钮的位置随手型设置交换，重绘牌桌使其生效
    public void applyHandMode() {
        MainUI.instance.findViewById(R.id.panelview).invalidate();
    }

    public void loadSounds() {
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        int[] res = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5, R.raw.sound6};
        for (int i = 0; i < res.length; i++) {
            // res[i] goes into slot i + 1, e.g. sound1 into slot 1; load returns an id at once
            // while decoding goes on in the background.
            soundIds[i + 1] = soundPool.load(MainUI.instance, res[i], 1);
        }
    }

    public void playSound(int n) {
        if (soundOpened == 1) {
            // Full volume on both channels, priority 0, no loop, normal rate; soundPool is set
            // only by loadSounds, which must run first.
            soundPool.play(soundIds[n], 1, 1, 0, 0, 1);
        }
    }

    SharedPreferences prefs() {
        // A named preferences file, separate from the default one that loadSettings and
        // saveSettings use.
        return MainUI.instance.getSharedPreferences(MainUI.prefsName, Context.MODE_PRIVATE);
    }

    String today() {
        // Eight digits, year then month then day, in the default time zone, so equal strings mean
        // the same calendar day.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // 首次启动那天之后的日子返回 true
    public boolean isNotFirstDay() {
        String first = prefs().getString("firstGgLaunchDate", null);
        // With no date stored yet this gives false, the same as on the first day.
        return first != null && !first.equals(today());
    }

    // 首次启动日期只保存一次；返回今天是否就是首次启动那天
    public boolean isSameDayAsFirstGgLaunch() {
        String first = prefs().getString("firstGgLaunchDate", null);
        if (first == null) {
            first = today();
            // Stored only when no date exists, so later calls keep comparing with the first day.
            prefs().edit().putString("firstGgLaunchDate", first).commit();
        }
        return first.equals(today());
    }

    public String getSoftUpdate() {
        // Empty string when no update date was ever saved.
        return prefs().getString("softUpdateDate", "");
    }

    public void saveSoftUpdate(String date) {
        prefs().edit().putString("softUpdateDate", date).commit();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network.
        return info != null && info.isConnected();
    }

    // 安装包签名与预期不符时提示，不影响继续游戏
    public void showTamperWarning(int code) {
        // Stays false if any step below throws.
        boolean matched = false;
        try {
            Signature[] signatures = MainUI.instance.getPackageManager()
                    .getPackageInfo(MainUI.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // Hashes each certificate's encoding and writes it as two lower-case hex
                    // digits per byte; one match among the signatures is enough.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02x", b));
                    }
                    if (hex.toString().equals(EXPECTED_CERT_SHA256)) {
                        matched = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!matched) {
            // Only informs: the button just dismisses the dialog, and code is shown so callers can
            // tell where the check ran.
            new AlertDialog.Builder(MainUI.instance).setTitle("安全提示")
                    .setMessage("安装包签名异常(代码" + code + ")，请从正规渠道下载安装本游戏。")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    // 协议说明一行：《用户协议》和《隐私政策》可点击，点击后打开协议对话框
    public void setupAgreementLinks(final Activity activity, final String title, String text,
                                    final int colorRes, final PrivacyPolicyController controller) {
        // Resolved once here and reused by every span.
        final int color = activity.getResources().getColor(colorRes);
        SpannableString span = new SpannableString(text);
        for (String link : new String[]{"《用户协议》", "《隐私政策》"}) {
            // Only the first occurrence of each link gets a span; a link missing from text is
            // skipped.
            int start = text.indexOf(link);
            if (start < 0) {
                continue;
            }
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reads the stored flag at click time, so the dialog reflects the latest
                    // choice.
                    boolean isAgree = prefs().getBoolean("ysxy", false);
                    // Both links open the same dialog and pass the welcomeText field, not the text
                    // argument.
                    controller.showPolicyDialog(isAgree, activity, title, welcomeText, colorRes, controller);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    // Colour without the default link underline.
                    ds.setUnderlineText(false);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView line = activity.findViewById(R.id.yuedu).findViewById(R.id.yuedutext);
        line.setText(span);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        line.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox check = activity.findViewById(R.id.yueducheck);
        // Shows the stored agreement state on the check box.
        check.setChecked(prefs().getBoolean("ysxy", false));
    }

    // 先显示概要，再在后台读取完整协议，结果交给 MainUI.agreementHandler 切换显示
    public void showPolicyDialog(final boolean isAgree, final Activity activity, String title, String welcomeText,
                                 int colorRes, final PrivacyPolicyController controller) {
        // 16 dp in pixels, e.g. density 2 gives 32.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(activity);
        agreementTextView = new TextView(activity);
        // Shows the welcomeText argument until the loaded text replaces it.
        agreementTextView.setText(welcomeText);
        scroll.addView(agreementTextView);
        // The scroll area is half the screen height, e.g. 960 px on a 1920 px screen.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 2));

        TextView hint = new TextView(activity);
        hint.setText("点击“同意”即表示您已阅读并同意《用户协议》和《隐私政策》");
        hint.setTextColor(activity.getResources().getColor(colorRes));
        hintView = hint;
        root.addView(hintView);

        LinearLayout retry = new LinearLayout(activity);
        TextView retryText = new TextView(activity);
        retryText.setText("网络连接异常，请检查网络后重试");
        retry.addView(retryText);
        Button retryButton = new Button(activity);
        retryButton.setText("重试");
        retry.addView(retryButton);
        // The retry row and the agree and disagree buttons start hidden; only close is visible at
        // first.
        retry.setVisibility(View.GONE);
        retryLayout = retry;
        root.addView(retryLayout);

        LinearLayout buttons = new LinearLayout(activity);
        agreeButton = new Button(activity);
        agreeButton.setText("同意");
        agreeButton.setVisibility(View.GONE);
        disagreeButton = new Button(activity);
        disagreeButton.setText("不同意");
        disagreeButton.setVisibility(View.GONE);
        closeButton = new Button(activity);
        closeButton.setText("关闭");
        buttons.addView(agreeButton);
        buttons.addView(disagreeButton);
        buttons.addView(closeButton);
        root.addView(buttons);

        // create rather than show, so the listeners below are attached before it appears.
        agreementDialog = new AlertDialog.Builder(activity).setTitle(title).setView(root).create();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads with the same isAgree captured when the dialog opened.
                controller.loadAgreement(isAgree, activity);
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreed(activity, true);
                agreementDialog.dismiss();
                // After storing agreement, sends an empty message 0 to the application's handler.
                MMUApplication.getInstance().handler.sendEmptyMessage(0);
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreed(activity, false);
                agreementDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementDialog.dismiss();
            }
        });

        agreementDialog.show();
        // Loading starts only after the dialog is showing.
        controller.loadAgreement(isAgree, activity);
    }

    void setAgreed(Activity activity, boolean agreed) {
        // The flag is committed before the check box is updated.
        prefs().edit().putBoolean("ysxy", agreed).commit();
        ((CheckBox) activity.findViewById(R.id.yueducheck)).setChecked(agreed);
    }

    // 读取 assets/agreement.txt：1 读取失败，2 无网络，3 未同意，4 已同意
    void loadAgreement(final boolean isAgree, final Activity activity) {
        // Every call starts a new thread, and parallel threads both write agreementText.
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // The network is checked even though the text comes from the app's own assets.
                if (!isNetworkAvailable(activity)) {
                    agreementText = welcomeText;
                    msg.arg1 = 2;
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(activity.getAssets().open("agreement.txt"), "UTF-8"));
                        StringBuilder text = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Each line gets a newline, so the text ends with one.
                            text.append(line).append('\n');
                        }
                        reader.close();
                        agreementText = text.toString();
                        // Code 4 when already agreed, otherwise 3.
                        msg.arg1 = isAgree ? 4 : 3;
                    } catch (Exception e) {
                        msg.arg1 = 1;
                    }
                }
                // Only arg1 is set; the handler reads agreementText from this object.
                MainUI.instance.agreementHandler.sendMessage(msg);
            }
        }.start();
    }
}
