/*
 * Fetches an update description XML from the server and stores its version thresholds, messages
 * and package url in fields. It then compares them with the installed versionCode to pick a forced
 * dialog, an optional dialog or a randomly shown one. Accepting leads to showDownloadDialog, which
 * builds the progress views and starts Downloader on a worker thread; the download callbacks post
 * messages to handler, which updates those views and launches the installer when the byte count
 * reaches the total. showDownloadDialog must run before any handler message arrives, since handler
 * dereferences dialog, progressBar and sizeText.
 */
package com.example.multi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.example.db.DownloadDao;
import com.example.download.Downloader;
import com.example.listener.DownloadListener;

/**
 * 程序更新管理
 *
 */
public class UpdateManager {

    private Downloader downloader;
    private DownloadDao database;
    public static String apkName = "chuanma.apk";
    /**
     * Resolved once at class load from the external storage root; shouldDownload and
     * startDownloadThread both place the package file in this directory.
     */
    private static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/AutoUpdate/";
    ProgressBar progressBar;      //更新进度条
    TextView progressText,sizeText;
    AlertDialog dialog;
    /**
     * Name of the SharedPreferences file that holds the updatefinish flag; callers may replace it
     * before setUpdateFinished or isUpdateFinished run.
     */
    public String prefsName = "";
    public String xmlFileName = "update.xml";
    /**
     * Base of the XML url: the full address is serverUrl, then the package name, a slash and
     * xmlFileName.
     */
    public String serverUrl = "https://update-server.example/update/";
    /**
     * Filled from apkpara4 by parseUpdateXml, then read by startDownloadThread and by handler when
     * it deletes progress records.
     */
    public String downloadUrl = "";
    public String packageName = "";
    Context context;                //上下文
    int status = -1;    //程序状态
    ProgressDialog progressDialog = null;
    /**
     * forceVersion, tipVersion and noticeVersion are versionCode thresholds taken from the XML;
     * they stay at 0 until a parse sets them, and they keep their old values if a later fetch
     * fails.
     */
    int forceVersion = 0;
    int tipVersion = 0;
    int noticeVersion = 0;
    String forceMessage = "";
    String noticeMessage = "";

    public void setForceMessage(String forceMessage) {
        this.forceMessage = forceMessage;
    }

    public void setNoticeMessage(String noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public int getNoticeVersion() {
        return noticeVersion;
    }

    public void setNoticeVersion(int noticeVersion) {
        this.noticeVersion = noticeVersion;
    }

    private final String apkPath = UPDATE_DIR + UpdateManager.apkName;

    int retryCount = 0;


    public UpdateManager(Context context) {
        this.context = context;
        downloader = new Downloader(context);
        database=new DownloadDao(this.context);

    }


    /**
     * 判断网络是否可用
     *
     * @return
     */
    public boolean isNetworkAvailable() {
        Context appContext = context.getApplicationContext();
        ConnectivityManager conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) return false;

        // Returns true as soon as any reported network is CONNECTED; a null or empty array gives
        // false.
        NetworkInfo[] netinfo = conn.getAllNetworkInfo();
        if (netinfo != null && netinfo.length > 0) {
            for (int i = 0; i < netinfo.length; i++) {
                if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * XML解析
     *
     * @param is 输入XML
     * @throws XmlPullParserException
     * @throws IOException
     */
    public List<String> parseUpdateXml(InputStream is) throws XmlPullParserException, IOException {
        // Results go into fields through the setters; the returned list is created at
        // START_DOCUMENT and gets no entries here.
        List<String> info = null;
        XmlPullParser parser = Xml.newPullParser();
        // The stream is decoded as GBK.
        parser.setInput(is, "gbk");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    info = new ArrayList<String>();
                    break;
                case XmlPullParser.START_TAG:
                    // Each recognized tag carries its data in a value attribute. apkpara1 to
                    // apkpara3 must hold integers, otherwise parseInt throws and the caller's
                    // catch logs it. Fields set by earlier tags keep their new values.
                    if ("apkpara1".equals(parser.getName())) {
                        setForceVersion(Integer.parseInt(parser.getAttributeValue(null, "value")));
                    }
                    if ("apkpara2".equals(parser.getName())) {
                        setNoticeVersion(Integer.parseInt(parser.getAttributeValue(null, "value")));
                    }
                    if ("apkpara3".equals(parser.getName())) {
                        setTipVersion(Integer.parseInt(parser.getAttributeValue(null, "value")));
                    }
                    if ("apkpara4".equals(parser.getName())) {
                        setDownloadUrl(parser.getAttributeValue(null, "value"));
                    }
                    if ("apkpara5".equals(parser.getName())) {
                        setForceMessage(parser.getAttributeValue(null, "value"));
                    }
                    if ("apkpara6".equals(parser.getName())) {
                        setNoticeMessage(parser.getAttributeValue(null, "value"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            type = parser.next();
        }
        return info;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    /**
     * 读取应用程序已安装的版本号
     *
     * @return 程序已安装的版本号
     */
    public int getInstalledVersionCode() {
        // The value stays -1 when the package lookup fails, and in checkForUpdate that falls into
        // the forced branch whenever forceVersion is 0 or more.
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(readPackageName(context), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异", e.getMessage());
        }
        return versionCode;
    }

    /**
     * 读取应用程序包名、版本
     */
    private String readPackageName(Context context) {
        try {
            // Also caches the name in the packageName field as a side effect.
            String packageName = context.getPackageName();
            this.packageName = packageName;
            return packageName;
        } catch (Exception e) {
            Log.e("Update_log", e.getMessage());
        }
        return null;
    }


    /**
     * 检查程序升级
     *
     * @return 始终返回 true
     */
    public boolean checkForUpdate() {
        // The fetch and parse run in doInBackground, off the UI thread, and onPostExecute reads
        // the fields afterwards on the UI thread. The method returns true at once; the outcome
        // appears later only as dialogs.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                try {
                    // For a package a.b this requests serverUrl + "a.b/update.xml".
                    URL url = new URL(serverUrl + readPackageName(context) + "/" + xmlFileName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    parseUpdateXml(is);
                } catch (Exception e) {
                    // Failures are only logged; onPostExecute still runs and decides with whatever
                    // thresholds the fields hold.
                    Log.e("获取异常", e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
                return null;
            }

            /**
             * @see android.os.AsyncTask#onPostExecute(Object)
             */
            @Override
            protected void onPostExecute(String result) {
                int forceVersion = getForceVersion();
                int tipVersion = getTipVersion();
                int noticeVersion = getNoticeVersion();
                int currentVersionCode = getInstalledVersionCode();
                // Worked case with force 5, notice 8 and tip 10: installed 4 or 5 gets the forced
                // dialog, 6 to 8 the notice dialog, 9 the notice dialog on about one check in ten,
                // and 10 or more nothing. Each branch first asks shouldDownload whether an already
                // downloaded package makes a new download unnecessary.
                if (currentVersionCode <= forceVersion) {
                    if (shouldDownload(forceVersion, true)) {
                        showForceUpdateDialog(context);
                    }
                } else if (currentVersionCode <= noticeVersion && currentVersionCode > forceVersion) {
                    if (shouldDownload(noticeVersion, true)) {
                        showNoticeDialog(context);
                    }
                } else if (currentVersionCode > noticeVersion && currentVersionCode < tipVersion) {
                    // Math.random times 100 lies in [0,100), so values below 10 give about a 10%
                    // chance.
                    float random = (float) (Math.random() * 100);//生成一个随机数
                    if (random < 10.0f) {
                        if (shouldDownload(tipVersion, true)) {
                            showNoticeDialog(context);
                        }
                    }
                }
            }
        }.execute();
        return true;
    }

    /**
     * Unlike checkForUpdate, this shows the download dialog after the fetch without comparing
     * versions, so the download uses whatever downloadUrl the parse left.
     */
    public boolean startUpdate() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(serverUrl + readPackageName(context) + "/" + xmlFileName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    parseUpdateXml(is);
                } catch (Exception e) {
                    Log.e("获取异常", e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
                return null;
            }

            /**
             * @see android.os.AsyncTask#onPostExecute(Object)
             */
            @Override
            protected void onPostExecute(String result) {
                showDownloadDialog();
            }
        }.execute();
        return true;
    }


    /**
     * 显示强制更新对话框
     *
     * @param context
     */
    public void showForceUpdateDialog(Context context) {
        // A literal backslash-n sequence in the server message becomes a real line break.
        Dialog dialog = new AlertDialog.Builder(context).setTitle("重要提示").setMessage(forceMessage.replace("\\n", "\n")).setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog();
            }
        }).create();
        // The dialog is not cancelable and has only an update button, so it can be left only by
        // starting the download.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示更新对话框
     *
     * @param context
     */
    public void showNoticeDialog(Context context) {
        // Handles the message the same way as the forced dialog, but this dialog is cancelable and
        // has a second button that only closes it.
        Dialog dialog = new AlertDialog.Builder(context).setTitle("友情提示").setMessage(noticeMessage.replace("\\n", "\n")).setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog();
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        dialog.show();
    }

    /**
     * 显示下载进度
     */
    public void showDownloadDialog() {
        // dialog, progressText, sizeText and progressBar are assigned here and later used by
        // handler, which is why startDownloadThread is called only at the end.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.updateDialogLayout, null);
        dialog.setView(view);
        progressText = view.findViewById(R.id.updateProgressText);
        sizeText=view.findViewById(R.id.updateSizeText);
        progressBar = view.findViewById(R.id.updateProgressBar);
        dialog.show();
        dialog.getWindow().setLayout(600, 400);
        startDownloadThread();
    }

    public void setUpdateFinished(Context context, boolean done) {
        // Stores the updatefinish flag; commit writes synchronously before returning.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("updatefinish", done);
        editor.commit();
    }

    public boolean isUpdateFinished() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns true when the flag was never written. It reads false only after a download has
        // reported its length and before the bar completes.
        return prefs.getBoolean("updatefinish", true);
    }

    /**
     * 启动下载线程
     */
    public void startDownloadThread() {
        // The url is captured when the thread is created, so a later parse does not change this
        // download.
        final String url = downloadUrl;
        final File dir=new File(UPDATE_DIR);
        // Downloader.download does blocking network and file work, so it runs on a new thread. Its
        // listener callbacks come from this thread or from the DownloadThreads, so they post
        // Messages instead of touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloader.download(url, dir, UpdateManager.apkName, new DownloadListener() {
                        @Override
                        public void onLength(int size) {
                            Message msg = new Message();
                            // what 1 carries the total length in bytes, boxed as an Integer.
                            msg.what = 1;
                            msg.obj = size;
                            handler.sendMessage(msg);
                        }
                        @Override
                        public void onProgress(int size) {
                            Message msg=new Message();
                            // what 2 carries a byte count that handler adds to the bar: a
                            // per-chunk increment from a DownloadThread, or, on resume, the stored
                            // total once.
                            msg.what=2;
                            msg.obj=size;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int code) {
                            // Only code -1 is forwarded, as what 0, which handler treats as
                            // failure.
                            if (code==-1) {
                                Message msg=new Message();
                                msg.what=0;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown before the threads start, such as a malformed url or a
                    // file error, also become a failure message.
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=0;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 安装提示框
     *
     * @param apk
     */
    public void showInstallDialog(final File apk) {
        // Offers three choices for an already downloaded package: install it, fetch the XML and
        // download again through startUpdate, or close the dialog.
        new AlertDialog.Builder(context).setTitle("友情提示").setMessage("您有一个更新尚未安装").setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apk.toString()), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }).setNeutralButton("重新下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * 判断相应的版本是否已经下载，如果已经下载，提示用户安装
     * <p>
     * 注意，调用本方法时需要同时检查最新版本，如果最新版本已安装，不再下载安装包并且删除本地已下载的安装包
     *
     * @param version     需要下载的版本
     * @param promptInstall 提示安装
     */
    public boolean shouldDownload(int version, boolean promptInstall) {
        // When a package exists at UPDATE_DIR/apkName, its versionCode decides. For version 12, a
        // stored 12 or lower is deleted and true is returned so a new download proceeds; a stored
        // 13 shows the install dialog and returns false. With no file, an unreadable archive or an
        // exception, the result stays true.
        boolean result = true;
        File apk = new File(UPDATE_DIR, apkName);
        if (apk.exists()) {
            try {
                // getPackageArchiveInfo returns null for a file that cannot be parsed as a
                // package, and that skips the comparison.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    int apkVersion = info.versionCode;
                    if (promptInstall) {
                        //如果最新版本已安装，不再下载安装包
                        if (apkVersion <= version) {
                            apk.delete();
                        } else {
                            result = false;
                            showInstallDialog(apk);
                        }
                    } else {
                        if (apkVersion <= version) {
                            apk.delete();
                        } else {
                            result = false;
                            showInstallDialog(apk);
                        }
                    }
                    System.out.println("获得下载文件的" + apkName + "版本信息" + apkVersion);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * UpdateManager. That thread must therefore have one, normally the main thread, where views
     * may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                    // dialog is the progress dialog created in showDownloadDialog.
                    dialog.dismiss();
                    break;
                case 1:
                    // Marks the update unfinished as soon as the size is known, so
                    // isUpdateFinished reads false until the bar completes.
                    setUpdateFinished(context, false);
                    int length = (Integer) msg.obj;
                    progressBar.setMax(length);
                    // Converts bytes to MiB rounded half up to one decimal: 5,500,000 bytes is
                    // about 5.245 and shows as 5.2.
                    float sizeMb = length/1024f/1024;
                    BigDecimal roundedSize = new BigDecimal(sizeMb);
                    float shownSize =roundedSize.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    sizeText.setText(shownSize+"");
                    break;
                case 2:
                    // The bar's current value is the running sum of all increments received so
                    // far.
                    int progress = progressBar.getProgress();
                    int current = (Integer) msg.obj;
                    int newProgress = progress + current;
                    progressBar.setProgress(newProgress);
                    int max = progressBar.getMax();
                    float downloaded=newProgress;
                    float total=max;
                    // Float math keeps the ratio from truncating to 0: 5,242,880 of 10,485,760
                    // gives 50 and the text 5.0m/10.0m.
                    int percent=(int)(downloaded/total*100);
                    progressText.setText("下载:"+percent+"%");
                    float totalMb=total/1024/1024;
                    BigDecimal roundedTotal = new BigDecimal(totalMb);
                    float shownTotal =roundedTotal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float downloadedMb=downloaded/1024/1024;
                    BigDecimal roundedDownloaded = new BigDecimal(downloadedMb);
                    float shownDownloaded =roundedDownloaded.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    sizeText.setText(shownDownloaded+"m/"+shownTotal+"m");
                    // Completion needs the summed bytes to equal the reported length exactly. Then
                    // the flag is set true, the progress records for downloadUrl are deleted, the
                    // dialog closes and the installer opens.
                    if (max==newProgress) {
                        setUpdateFinished(context, true);
                        System.out.println("删除记录");
                        database.delete(downloadUrl);
                        dialog.dismiss();
                        installApk();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 安装应用
     */
    private void installApk() {
        // Installs the file that Downloader created for the last download, and does nothing when
        // that file no longer exists.
        if (downloader!=null) {
            File file=downloader.getFile();
            if (!file.exists()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public int getTipVersion() {
        return tipVersion;
    }

    public void setTipVersion(int tipVersion) {
        this.tipVersion = tipVersion;
    }

    public int getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(int forceVersion) {
        this.forceVersion = forceVersion;
    }

}
