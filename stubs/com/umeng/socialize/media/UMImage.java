// Stand-in for the Umeng share SDK (not served): an image to share or to use as a thumbnail, from
// a bitmap, encoded image bytes or a URL (downloaded when the image is read).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UMImage {
    private final Bitmap bitmap;
    private final byte[] bytes;
    private final String imageUrl;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bytes = null;
        this.imageUrl = null;
    }

    public UMImage(Context context, byte[] bytes) {
        this.bitmap = null;
        this.bytes = bytes;
        this.imageUrl = null;
    }

    public UMImage(Context context, String imageUrl) {
        this.bitmap = null;
        this.bytes = null;
        this.imageUrl = imageUrl;
    }

    /** The image's URL, or null when it was made from a bitmap or bytes. */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The image as a bitmap, downloading it when it was given by URL (so not on the main thread);
     * null when its bytes can't be decoded.
     */
    public Bitmap asBitmap() throws IOException {
        if (bitmap != null) {
            return bitmap;
        }
        if (bytes != null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
