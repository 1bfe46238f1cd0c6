// Stand-in for the Umeng share SDK (not served by any registry): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final File file;
    private String title;
    private String description;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "UMImage[" + file + ", " + title + ", " + description + "]";
    }
}
