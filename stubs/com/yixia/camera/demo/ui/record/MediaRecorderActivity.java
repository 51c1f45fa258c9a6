// Stand-in for the yixia recorder's MediaRecorderActivity: records through the device's camera app and answers the video and a thumbnail as the recorder does.
package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaRecorderActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Answers RESULT_OK with "extra_media_object", "output" (the video) and "outputPath" (its thumbnail). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String stamp = String.valueOf(System.currentTimeMillis());
            File video = new File(getFilesDir(), "video_" + stamp + ".mp4");
            File thumbnail = new File(getFilesDir(), "video_" + stamp + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    copy(in, new FileOutputStream(video));
                } finally {
                    in.close();
                }
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (frame != null) {
                    OutputStream out = new FileOutputStream(thumbnail);
                    try {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                }
                // The MediaObject handed back is empty, unlike the recorder's own, which holds the
                // recorded parts.
                setResult(RESULT_OK, new Intent()
                        .putExtra("extra_media_object", new MediaObject())
                        .putExtra("output", video.getPath())
                        .putExtra("outputPath", frame != null ? thumbnail.getPath() : ""));
            } catch (IOException e) {
                // the recording cannot be read: answered as cancelled
            }
        }
        finish();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
