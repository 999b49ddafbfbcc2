/*
 * After an activity hands itself to initVersion, asks the server for the latest version and
 * compares it with the installed version name. When the server's version is higher, it either
 * starts a forced-upgrade activity or shows an optional upgrade dialog whose button starts an APK
 * download. When there is no newer version, the request fails, or ret is not SUCCESS, it requests
 * ad data instead: it saves the reply to a file, preloads unexpired start images and, three
 * seconds later, shows unexpired home ads in a banner dialog that opens a web page on click. The
 * callbacks and dialogs share the one instance's mContent, link and ad lists. Every dialog and the
 * permission prompt need initVersion to have stored an activity first.
 */
package com.draratra.driver95128.check_version;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.AdDateBean;
import com.draratra.driver95128.beans.GetVersionBean;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.GlideImageLoader;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TimeUtil;
import com.draratra.driver95128.webview.MyWebActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class CheckVersionAndAdvert {
    /**
     * Created on the first getInstance call and then reused, so mContent, link, the ad lists and
     * downCount outlive each activity that calls initVersion.
     */
    private static CheckVersionAndAdvert checkVersionAndAdvert;
    private String tag = "CheckVersionAndAdvert";//TAG
    /**
     * The activity last passed to initVersion. Glide, every dialog and every startActivity call
     * here use it, so it is null until initVersion has run.
     */
    private Activity mContent;
    private Dialog updateDialog;//更新APP提示框
    private Dialog advertisDialog;
    private Banner banner;
    private DownloadManager downloadManager;
    private List<String> mImageList;//主页广告图
    private List<AdDateBean.DataBean.HomeBean> mHomeList;//轮播的主页广告
    /**
     * Set to true only when the server marks the new version as forced. Nothing in this class ever
     * resets it to false.
     */
    public static Boolean isUpApp = false;//是否强制更新
    /**
     * Filled from the version reply before the versions are compared, so it holds the server URL
     * even when no upgrade is offered. setUpdateAppDialog and the upgrade button read it.
     */
    private String link = "";//下载URL

    /**
     * Returns the stored instance, or creates and stores one on the first call.
     */
    public static CheckVersionAndAdvert getInstance() {
        if (checkVersionAndAdvert != null) {
            return checkVersionAndAdvert;
        }
        checkVersionAndAdvert = new CheckVersionAndAdvert();
        return checkVersionAndAdvert;
    }

    /**
     * Stores the activity for later UI work, then sends the installed version name. The reply
     * arrives in versionCallBack, which decides between upgrade prompts and ads.
     */
    public void initVersion(Activity context) {
        this.mContent = context;
        String verName = APKVersionCodeUtils.getVerName(context);
        Log.e(tag, "verName=" + verName);
        RequestManager.getInstance().requestVersion(versionCallBack, verName);
    }

    /**
     * Handles the version reply. Both outcomes end in initAdDate unless a newer version was found,
     * so the ad request only starts after the version check finishes.
     */
    private NoTipOkCallBack versionCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int code) {
            Log.e(tag, "versionCallBack_onFailure=" + e.getMessage());
            initAdDate();
        }

        @Override
        public void onResponse(int code, String result) {
            Log.e(tag, "versionCallBack_result=" + result);
            // The progress indicator is dismissed only here; the failure path does not dismiss it.
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            Type type = new TypeToken<GetVersionBean>() {
            }.getType();
            GetVersionBean baseBean = gson.fromJson(result, type);
            //返回200成功
            if (baseBean.getRet() == Constants.SUCCESS) {
                GetVersionBean.DataBean data = baseBean.getData();
                String versionNumber = data.getVersion().getVersionNumber();//服务器最新版本
                // Versions are compared part by part as integers, so "1.1" is newer than "1.0.7". Any
                // part that is not a number makes parseInt throw.
                String nowAppVersion = APKVersionCodeUtils.getVerName(mContent);//当前版本
                // link is set even when the versions match, and setUpdateAppDialog later rejects
                // an empty value.
                link = data.getVersion().getUrl();
                // For example, server "1.10" against installed "1.9" gives 10 - 9 = 1 at the
                // second part, so the result is above 0 and an upgrade is offered.
                if (compareVersion(versionNumber, nowAppVersion) > 0) {
                    Constants.HASNEWVERSION = true;
                    // The flag is compared as the string "1"; any other value, including "0",
                    // takes the optional-dialog path. Neither branch shows ads.
                    if (data.getVersion().getIsForce().equals("1")) {
                        isUpApp = true;
                        setUpdateAppDialog(data.getVersion().getContent(), versionNumber, true);
                    } else {
                        setUpdateAppDialog(data.getVersion().getContent(), versionNumber, false);
                    }
                } else {
                    //没有新版本显示广告
                    initAdDate();
                }
            } else {
                //获取版本失败也显示广告
                initAdDate();
            }
        }
    };

    /**
     * Requests ads only while Constants.isClicked is false; otherwise nothing further happens
     * after the version check.
     */
    private void initAdDate() {
        Log.e(tag, "adCode=" + MyApplication.getInstance().adCode);
        //当没有点击才请求
        if (!Constants.isClicked) {
            RequestManager.getInstance().requestAd(adOkCallBack);
        }
    }

    /**
     * On failure it only logs, so no ad dialog appears and no ad file is written.
     */
    private NoTipOkCallBack adOkCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int code) {
            Log.e(tag, "adOkCallBackFailed=" + e.getMessage());
        }

        @Override
        public void onResponse(int code, String result) {
            Log.e(tag, "adOkCallBackSuccess=" + result);
            Gson gson = new Gson();
            Type type = new TypeToken<AdDateBean>() {
            }.getType();
            AdDateBean adDateBean = gson.fromJson(result, type);
            if (adDateBean.getRet() == Constants.SUCCESS) {
                // The whole reply, including expired ads, is written to the Constants.AD_BEAN file
                // before any filtering.
                SerializeUtils.writeToFile(Constants.AD_BEAN, adDateBean);
                // Both the current time and each end time are formatted with this same pattern
                // before compareTwoTime receives them, so it always compares two strings of the
                // same shape.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置返回日期格式
                String nowtime = formatter.format(new Date(System.currentTimeMillis()));
                //过滤后的广告集合
                mImageList = new ArrayList<>();
                mHomeList = new ArrayList<>();
                TimeUtil timeUtil = new TimeUtil();
                //启动广告图
                List<AdDateBean.DataBean.StartBean> start = adDateBean.getData().getStart();
                if (start != null && adDateBean.getData().getStart().size() > 0) {
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    for (int x = 0; x < adDateBean.getData().getStart().size(); x++) {
                        // Only ads for which compareTwoTime returns true are preloaded into Glide's
                        // disk cache and never shown here.
                        if (timeUtil.compareTwoTime(nowtime, formatter.format(new Date(adDateBean.getData().getStart().get(x).getEndTime())))) {
                            //在有效期内才预加载启动图广告
                            Glide.with(mContent).load(adDateBean.getData().getStart().get(x).getImg()).apply(options).preload();
                        }
                    }
                }

                // Each kept home ad adds its image to mImageList and its bean to mHomeList in the
                // same step. Index i in one list therefore matches index i in the other, which the
                // banner click depends on.
                if (adDateBean.getData().getHome() != null && adDateBean.getData().getHome().size() > 0) {
                    for (int i = 0; i < adDateBean.getData().getHome().size(); i++) {
                        String endtime = formatter.format(new Date(adDateBean.getData().getHome().get(i).getEndTime()));
                        Log.e(tag, "now_time=" + nowtime);
                        Log.e(tag, "end_time=" + endtime);
                        //比较当前时间与 主页广告到期时间大小(当前广告没有到期，就添加到集合中)
                        boolean isYouXiao = timeUtil.compareTwoTime(nowtime, endtime);
                        Log.e(tag, "主页广告b=" + isYouXiao);
                        if (isYouXiao) {
                            //在有效期内再添加
                            mImageList.add(adDateBean.getData().getHome().get(i).getImg());
                            mHomeList.add(adDateBean.getData().getHome().get(i));
                        }
                    }
                    Log.e(tag, "mImageList=" + mImageList.size());
                    // isClicked is checked before the 3000 ms delay and again inside run, so a
                    // click during the delay still stops the dialog from opening.
                    if (mImageList.size() != 0 && !Constants.isClicked) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!Constants.isClicked) {
                                    showAdvertisDialog(mImageList, adDateBean);
                                }
                            }
                        }, 3000);
                    }
                }
            }

        }
    };

    //广告轮播图
    private void showAdvertisDialog(List<String> imageList, AdDateBean adDateBean) {
        // Any exception while building or showing the dialog is caught and ignored, so no ad
        // appears and nothing is logged.
        try {
            View view = LayoutInflater.from(mContent).inflate(R.layout.layout_acvertis, null);
            //   初始化轮播图
            banner = (Banner) view.findViewById(R.id.banner);
            //设置banner样式
            banner.setBannerStyle(1);
            //设置图片集合
            banner.setImages(imageList);
            //设置指示器位置
            banner.setIndicatorGravity(6);
            //Glide 加载图片简单用法
            banner.setImageLoader(new GlideImageLoader());
            //设置轮播时间
            banner.setDelayTime(3000);
            //设置轮播动画
            banner.setBannerAnimation(Transformer.Stack);
            banner.start();
            // The click position indexes mHomeList, not the imageList parameter. This lines up
            // only because the caller passes mImageList, which was built in step with mHomeList.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Log.e(tag, "position=" + position);
                    //广告Dialog 消失，关闭轮播
                    if (advertisDialog != null) {
                        advertisDialog.dismiss();
                        banner.stopAutoPlay();
                    }
                    //去广告连接
                    if (adDateBean == null || mHomeList.get(position).getLink() == null)
                        return;
                    Intent intent = new Intent(mContent, MyWebActivity.class);
                    intent.putExtra(Constants.WEB_URL, mHomeList.get(position).getLink());
                    mContent.startActivity(intent);
                }
            });
            ImageView advertis_close = (ImageView) view.findViewById(R.id.advertis_close);
            advertis_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertisDialog != null) {
                        advertisDialog.dismiss();
                        banner.stopAutoPlay();
                    }
                }
            });

            // The dialog is created after its listeners are attached. The listeners read the
            // advertisDialog field only when tapped, and by then it holds this dialog.
            advertisDialog = new Dialog(mContent, R.style.Theme_Light_Dialog);
            // A touch outside does not close it; the close icon or a banner tap does.
            advertisDialog.setCanceledOnTouchOutside(false);

            Window window = advertisDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialogStyle);
            window.getDecorView().setPadding(0, 0, 0, 0);
            advertisDialog.setContentView(view);
            advertisDialog.show();
        } catch (Exception e) {
        }
    }

    /************************************************   升级APP相关   ***************************************************************************/
    //根据是否强制更新显示升级提示
    private void setUpdateAppDialog(String strInfo, String versionNumber, Boolean mustUpdate) {
        // Any earlier upgrade dialog is closed first, so repeated version replies do not stack
        // dialogs.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // With no download URL the user sees a toast and no prompt, and the ad request is not made
        // either.
        if (link == null || TextUtils.isEmpty(link)) {
            MyUtils.showToast(mContent.getString(R.string.data_error) + " down_url is null");
            return;
        }
        Log.e(tag, "isForce=" + mustUpdate);
        if (mustUpdate) {
            // The forced path hands the version, description and URL to ForceUpAppActivity under
            // the keys "versionNumber", "versionInfo" and "downUrl". It then removes the current
            // activity from MyActivityManager.
            Intent intent = new Intent(mContent, ForceUpAppActivity.class);
            intent.putExtra("versionNumber", versionNumber);
            intent.putExtra("versionInfo", strInfo);
            intent.putExtra("downUrl", link);
            mContent.startActivity(intent);
            MyActivityManager.getInstance().removeActivity(mContent);
        } else {
            showUpDataDialog(strInfo, versionNumber);
        }
    }

    //提示用户升级app
    private void showUpDataDialog(String info, String versionNumber) {
        // The dialog can be dismissed by the back key or by a touch outside, so the user can skip
        // an optional upgrade.
        updateDialog = new Dialog(mContent, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(mContent).inflate(R.layout.view_updateapp_dialog, null);
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        updateDialog.setContentView(view);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.setCancelable(true);
        updateDialog.show();
        // The width is set to MATCH_PARENT after show, through the window attributes, so the
        // dialog spans the screen width.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //更新内容文本
        TextView tv_updateapp_info = (TextView) updateDialog.findViewById(R.id.tv_updateapp_info);
        //更新按钮
        TextView tv_updateapp_btn = (TextView) updateDialog.findViewById(R.id.tv_updateapp_btn);
        TextView tv_version_number = (TextView) updateDialog.findViewById(R.id.tv_version_number);
        // When the version number is empty, its line is hidden instead of showing "V" with no
        // number.
        if (versionNumber == null || TextUtils.isEmpty(versionNumber)) {
            tv_version_number.setVisibility(View.GONE);
        } else {
            tv_version_number.setText("是否升级到V" + versionNumber + "版本?");
        }
        // An empty or null description leaves the layout's own text in place.
        if (info != null && !info.equals(""))
            tv_updateapp_info.setText(info);
        tv_updateapp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null) updateDialog.dismiss();
                // The dialog is closed before downloading. The application context and a null
                // listener are passed, so progress is visible only through the library's
                // notification.
                startDownLoad(MyApplication.getInstance(), link, null);
            }
        });
    }

    /**
     * 比较版本号: greater than 0 when a is newer than b, a missing part counting as 0.
     */
    private static int compareVersion(String a, String b) {
        // The dot is escaped because split takes a regular expression. For example, "1.2" and
        // "1.2.0" split into 2 and 3 parts. The missing third part counts as 0, so the loop ends
        // with 0 and the two versions are equal.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    //下载次数
    private int downCount = 0;

    //开始下载
    public void startDownLoad(Context context, String link, UpdateListener updateListener) {
        // An empty URL gives a toast, and neither downCount nor the manager is touched.
        if (link == null || link.equals("")) {
            MyUtils.showToast(context.getString(R.string.down_error));
            return;
        }
        // downCount counts downloads, calls to startDownLoad and their retries, over the life of the
        // single instance and is never reset here.
        downCount++;
        Log.e(link, "开始下载");
        // The manager is fetched once, with the application context, and reused for later
        // downloads.
        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance(MyApplication.getInstance());
        }
        // This configuration turns on resumable (breakpoint) downloads, a notification and a jump
        // to the install page when the download finishes. It passes false for forced upgrade even
        // when the forced path led here.
        UpdateConfiguration configuration = new UpdateConfiguration().setEnableLog(true)
                .setJumpInstallPage(true)
                .setDialogButtonTextColor(Color.WHITE)
                .setBreakpointDownload(true)
                .setShowNotification(true)
                .setShowBgdToast(true)
                .setForcedUpgrade(false)
                .setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id) {

                    }
                })
                .setOnDownloadListener(new OnDownloadListener() {
                    @Override
                    public void start() {
                        if (updateListener != null) {
                            updateListener.start();
                        }
                    }

                    @Override
                    public void downloading(int max, int progress) {
                        if (updateListener != null) {
                            updateListener.downloading(max, progress);
                        }
                    }

                    @Override
                    public void done(File apk) {
                        if (updateListener != null) {
                            updateListener.done(apk);
                        }
                    }

                    @Override
                    public void cancel() {
                        if (updateListener != null) {
                            updateListener.cancel();
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        Log.e(tag, "error=" + e.getMessage());
                        if (updateListener != null) {
                            updateListener.error();
                        }
                        //下载失败 下载次数少于3次时重下
                        if (downloadManager != null && downCount++ < 3) {
                            downloadManager.download();
                        }
                    }
                });
        // A download already running is cancelled and released before the new URL and
        // configuration are applied.
        if (downloadManager != null && downloadManager.isDownloading()) {
            downloadManager.cancel();
            downloadManager.release();
        }
        if (downloadManager != null) {
            // The saved file is named after the app_name string plus ".apk".
            downloadManager
                    .setApkName(context.getString(R.string.app_name) + ".apk")
                    .setApkUrl(link)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setConfiguration(configuration)
                    .download();
        }
    }

    //==========****************=========  权限对话框  ========****************===================
    public void showPermissionDialog() {
        // Builds a dialog that neither the back key nor an outside touch can close, so the user
        // must pick confirm or cancel. It uses mContent, so initVersion must have run first.
        final Dialog permissionDialog = new Dialog(mContent, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(mContent).inflate(R.layout.layout_permission, null);

        Window window = permissionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        permissionDialog.setContentView(view);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView tv_permission_title = (TextView) permissionDialog.findViewById(R.id.tv_permission_title);
        TextView tv_permission_tip = (TextView) permissionDialog.findViewById(R.id.tv_permission_tip);
        tv_permission_title.setText("缺少关键权限");
        tv_permission_tip.setText("请打开对应权限,软件无法正常运行");
        TextView tv_confirm = (TextView) permissionDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm requests the five location, storage and phone-state permissions under
                // Constants.PERNUSSUIB_MAIN_CODE, so the result returns to mContent's permission
                // callback with that code.
                MyUtils.requestPermissions(mContent, Constants.PERNUSSUIB_MAIN_CODE, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
            }
        });

        permissionDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                // Cancel closes the dialog and then calls removeALLActivity on MyActivityManager.
                MyActivityManager.getInstance().removeALLActivity();
            }
        });
    }
}
