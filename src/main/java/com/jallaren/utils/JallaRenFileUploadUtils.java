package com.jallaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture chosen for a web page upload before it is handed to the page.
 */
public class JallaRenFileUploadUtils {

    // 压缩图片，保存到compressPath
    public static File compressFile(String originalPath, String compressPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
        File file = new File(compressPath);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // The output is always JPEG at quality 80, whatever the source format, so compressPath
            // holds JPEG data whatever its extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        bitmap.recycle();
        return file;
    }
}
