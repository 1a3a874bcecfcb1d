// Stand-in for RxGalleryFinal's picker screen: lists the Pictures folder; a tap centre-crops the picture into the cache and hands its path to the subscriber.
package cn.finalteam.rxgalleryfinal.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

    private static final String TAG = "GalleryActivity";
    private static final int MAX_SIDE = 1080;
    public static final String EXTRA_RATIO_X = "ratio_x";
    public static final String EXTRA_RATIO_Y = "ratio_y";
    public static RxBusResultSubscriber<ImageRadioResultEvent> sSubscriber;

    private List<File> mImageFiles = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImageFiles.size();
            }

            @Override
            public Object getItem(int position) {
                return mImageFiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(GalleryActivity.this).load(mImageFiles.get(position)).into(imageView);
                return imageView;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mImageFiles.get(position));
            }
        });
        TextView emptyView = new TextView(this);
        emptyView.setText("没有图片");
        emptyView.setGravity(Gravity.CENTER);
        FrameLayout root = new FrameLayout(this);
        root.addView(gridView);
        root.addView(emptyView);
        gridView.setEmptyView(emptyView);
        setContentView(root);
        loadImages();
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        loadImages();
    }

    private void loadImages() {
        mImageFiles.clear();
        // Lists only the files directly inside the public Pictures folder, filtered by extension,
        // whereas the library queries the device's media store for pictures.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                    mImageFiles.add(file);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Crops the middle of the picture at the requested ratio straight away, with no crop screen as
     * in the library. Example: a 4000×3000 photo doubles its sample size from 1 to 4 (4000/4 =
     * 1000 ≤ 1080), so it is decoded at 1000×750; a 1:1 ratio first asks for height 1000, which
     * exceeds 750, so the crop becomes 750×750 starting at x = 125, y = 0.
     */
    private void pick(File file) {
        float ratioX = getIntent().getFloatExtra(EXTRA_RATIO_X, 1);
        float ratioY = getIntent().getFloatExtra(EXTRA_RATIO_Y, 1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(file.getPath(), options);
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = Math.round(width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratioX / ratioY);
        }
        Bitmap crop = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        File cropFile = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(cropFile)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save crop failed", e);
            return;
        }
        finish();
        RxBusResultSubscriber<ImageRadioResultEvent> subscriber = sSubscriber;
        sSubscriber = null;
        subscriber.onNext(new ImageRadioResultEvent(new ImageCropBean(cropFile.getPath())));
    }
}
