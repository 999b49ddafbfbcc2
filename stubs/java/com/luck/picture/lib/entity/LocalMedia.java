// Stand-in for PictureSelector's LocalMedia (not served): one picked file. Nothing is really
// compressed or cropped, so the compress and cut paths name the picked file itself.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final boolean compressed;
    private final boolean cut;

    public LocalMedia(String path, boolean compressed, boolean cut) {
        this.path = path;
        this.compressed = compressed;
        this.cut = cut;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCompressPath() {
        return compressed ? path : null;
    }

    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cut ? path : null;
    }
}
