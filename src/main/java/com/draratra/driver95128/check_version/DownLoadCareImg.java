/*
 * The callback passes the icon entries to download, which runs on its own thread. download saves
 * each image to a file named after its takeId and builds a new list of local paths. The shared
 * Constants.CARE_IMG_LIST is replaced only once every entry has been tried. Icons that fail are
 * logged and left out of the new list.
 */
package com.draratra.driver95128.check_version;

import android.text.TextUtils;
import android.util.Log;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.CareImgBean;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the car icon of each service type (takeId) and keeps it as a local file, listed in
 * Constants.CARE_IMG_LIST (careImg = file path) for the map screens.
 */
public class DownLoadCareImg {

    private static String tag = "DownLoadCareImg";

    public void getAllCare(String token) {
        RequestManager.getInstance().requestGetAllCare(careCallBack, token);
    }

    /**
     * download makes a blocking execute() call for every icon, so it is started on a new thread
     * rather than inside this callback.
     */
    private NoTipOkCallBack careCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            try {
                final CareImgBean careImgBean = new Gson().fromJson(result, CareImgBean.class);
                // A download starts only when the parsed bean has ret equal to Constants.SUCCESS
                // and non-null data. Any other result, including malformed JSON caught below,
                // leaves the current list as it is.
                if (careImgBean != null && careImgBean.getRet() == Constants.SUCCESS && careImgBean.getData() != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            download(careImgBean.getData());
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void download(List<CareImgBean.careImg> cares) {
        // The boolean result of mkdirs is ignored. If the directory cannot be made, each file
        // write below throws and that icon is only logged.
        File dir = new File(MyApplication.getInstance().getFilesDir(), Constants.CARE_IMG);
        dir.mkdirs();
        List<CareImgBean.careImg> saved = new ArrayList<>();
        for (CareImgBean.careImg care : cares) {
            // Entries with no image URL are skipped, so they are missing from the new list.
            if (TextUtils.isEmpty(care.getCareImg())) {
                continue;
            }
            // Naming files by takeId means a later run overwrites the same file. Two entries with
            // the same takeId also share one file, and the later download wins.
            File file = new File(dir, "care_" + care.getTakeId());
            Request request = new Request.Builder().url(OkHttpUtils.rewriteUrl(care.getCareImg())).build();
            try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
                // On a non-2xx status or a null body the entry is skipped, and try-with-resources
                // still closes the response.
                if (!response.isSuccessful() || response.body() == null) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(response.body().bytes());
                } finally {
                    out.close();
                }
                // A new bean is built instead of reusing the server's, so the published list holds
                // local absolute paths, not URLs.
                CareImgBean.careImg local = new CareImgBean.careImg();
                local.setTakeId(care.getTakeId());
                local.setCareImg(file.getAbsolutePath());
                saved.add(local);
            } catch (Exception e) {
                Log.e(tag, "download " + care.getCareImg() + ": " + e.getMessage());
            }
        }
        // The list is assigned once, after the loop. It replaces the previous list even when it is
        // empty because every download failed.
        Constants.CARE_IMG_LIST = saved;
    }
}
