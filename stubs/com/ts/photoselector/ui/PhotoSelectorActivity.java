// Stands in for the outside photo selector library's picker screen (com.ts.photoselector), which no
// package registry serves: lists the device's images from MediaStore, newest first, lets the user
// check some, and on "Done" returns the checked ones as a Serializable ArrayList<PhotoModel> under
// the extra "photos" with RESULT_OK. Back returns RESULT_CANCELED. Views are built in code.
package com.ts.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSelectorActivity extends Activity {
    private final List<String> paths = new ArrayList<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Button doneButton;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbSize = (int) (72 * getResources().getDisplayMetrics().density);
        loadImagePaths();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("Photos (" + paths.size() + ")");
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> finishWithChecked());
        bar.addView(doneButton);
        root.addView(bar);

        ListView list = new ListView(this);
        list.setAdapter(new PhotoAdapter());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void loadImagePaths() {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void updateDone() {
        doneButton.setText("Done (" + checked.size() + ")");
        doneButton.setEnabled(!checked.isEmpty());
    }

    private void finishWithChecked() {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String path : checked) {
            PhotoModel photo = new PhotoModel();
            photo.setOriginalPath(path);
            photos.add(photo);
        }
        Intent data = new Intent();
        data.putExtra("photos", photos);
        setResult(RESULT_OK, data);
        finish();
    }

    // Decodes the image at about the thumbnail size, off the UI thread.
    private void showThumbnail(final ImageView view, final String path) {
        view.setTag(path);
        view.setImageBitmap(null);
        decoder.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= thumbSize && options.outHeight / (sample * 2) >= thumbSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            runOnUiThread(() -> {
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(PhotoSelectorActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView image = new ImageView(PhotoSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(thumbSize, thumbSize));
                row.addView(new CheckBox(PhotoSelectorActivity.this),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            final String path = paths.get(position);
            showThumbnail((ImageView) row.getChildAt(0), path);
            CheckBox box = (CheckBox) row.getChildAt(1);
            box.setOnCheckedChangeListener(null);
            box.setText(new File(path).getName());
            box.setChecked(checked.contains(path));
            box.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    checked.add(path);
                } else {
                    checked.remove(path);
                }
                updateDone();
            });
            return row;
        }
    }
}
