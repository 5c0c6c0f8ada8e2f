// Stands in for the outside photo selector library's preview screen (com.ts.photoselector), which no
// package registry serves: shows the images of the Serializable list of PhotoModel under the extra
// "photos", one under another at the screen's width, each with its position; a tap closes it. A
// local path or a file path is decoded from disk, an http(s) one is fetched. Views are built in code.
package com.ts.photoselector.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ts.photoselector.model.PhotoModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoPreviewActivity extends Activity {
    private static final String TAG = "PhotoPreviewActivity";
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<PhotoModel> photos = (List<PhotoModel>) getIntent().getSerializableExtra("photos");

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setOnClickListener(v -> finish());
        int count = photos == null ? 0 : photos.size();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < count; i++) {
            TextView label = new TextView(this);
            label.setText((i + 1) + "/" + count);
            column.addView(label);
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(v -> finish());
            column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            load(image, photos.get(i).getOriginalPath(), width);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }

    // Reads the image off the UI thread and decodes it at about the given width.
    private void load(final ImageView view, final String path, final int width) {
        if (path == null) {
            return;
        }
        loader.execute(() -> {
            try {
                byte[] bytes = read(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= width) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                runOnUiThread(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.e(TAG, "cannot show " + path, e);
            }
        });
    }

    private static byte[] read(String path) throws Exception {
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            in = new URL(path).openStream();
        } else {
            in = new FileInputStream(path.startsWith("file://") ? path.substring("file://".length()) : path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
