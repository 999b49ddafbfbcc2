// Stand-in for PictureSelector (not served): no own gallery; see PictureSelectionModel. A result
// names its files by getData() or ClipData (file:// Uris or plain paths); a camera result's
// "data" Bitmap is saved as a JPEG in the cache dir.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        // Only the file at position is handed to a system viewer. The library opens its own
        // preview, which can swipe through the whole list.
        view(medias.get(position).getPath(), "image/*");
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The library reads its selection from the result Intent's extras. Here the list is
        // rebuilt from the returned Uris and cut to the request's limit, so a SINGLE request with
        // three files gives one LocalMedia.
        List<String> paths = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                paths.add(clip.getItemAt(i).getUri().getPath());
            }
        } else if (data != null && data.getData() != null) {
            paths.add(data.getData().getPath());
        }
        PictureSelectionModel request = PictureSelectionModel.current;
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (paths.isEmpty() && photo != null && request != null) {
            paths.add(save(photo, request.cameraDir()));
        }
        List<LocalMedia> result = new ArrayList<>();
        int max = request == null ? paths.size() : request.selectionMode == PictureConfig.SINGLE ? 1 : request.maxSelectNum;
        for (String path : paths) {
            if (result.size() < max) {
                result.add(new LocalMedia(path, request != null && request.compress, request != null && request.enableCrop));
            }
        }
        return result;
    }

    private static String save(Bitmap photo, File dir) {
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
