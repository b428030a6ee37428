// Stands in for the crop screen of the maker's image-crop library (com.prisario.crop), which
// cannot be had. Minimal: a preview of the cropped picture with OK and cancel.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre of the source picture to the asked aspect ratio, scales it down to the
 * maximum result size and shows it. OK writes it to the destination (PNG when the destination
 * ends in ".png", JPEG otherwise) and returns RESULT_OK; cancel or an unreadable picture returns
 * RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {
    private Uri source;
    private Uri destination;
    private Bitmap cropped;
    private ImageView preview;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(ImageCrop.EXTRA_INPUT);
        destination = intent.getParcelableExtra(ImageCrop.EXTRA_OUTPUT);
        int statusBarHeight = intent.getIntExtra(ImageCrop.EXTRA_STATUS_BAR_HEIGHT, 0);
        int screenHeight = intent.getIntExtra(ImageCrop.EXTRA_SCREEN_HEIGHT, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(0, statusBarHeight, 0, 0);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (screenHeight > 0) {
            preview.setAdjustViewBounds(true);
            preview.setMaxHeight(screenHeight - statusBarHeight);
        }
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        bar.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = crop();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (result == null) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                        cropped = result;
                        preview.setImageBitmap(result);
                        okButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private Bitmap crop() throws IOException {
        Intent intent = getIntent();
        int ratioX = intent.getIntExtra(ImageCrop.EXTRA_RATIO_X, 0);
        int ratioY = intent.getIntExtra(ImageCrop.EXTRA_RATIO_Y, 0);
        int maxWidth = intent.getIntExtra(ImageCrop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(ImageCrop.EXTRA_MAX_HEIGHT, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The largest centred rectangle of the asked shape.
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                cropWidth = (int) ((long) height * ratioX / ratioY);
            } else {
                cropHeight = (int) ((long) width * ratioY / ratioX);
            }
        }
        // Scaled down to fit the maximum size, never up.
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight));
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (cropWidth / (decodeOptions.inSampleSize * 2) >= outWidth && cropHeight / (decodeOptions.inSampleSize * 2) >= outHeight) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        if (decoded == null) {
            return null;
        }
        float factor = (float) decoded.getWidth() / width;
        int left = Math.round((width - cropWidth) / 2f * factor);
        int top = Math.round((height - cropHeight) / 2f * factor);
        Rect src = new Rect(left, top, left + Math.round(cropWidth * factor), top + Math.round(cropHeight * factor));
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(decoded, src, new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        decoded.recycle();
        return result;
    }

    private void save() {
        okButton.setEnabled(false);
        final Bitmap bitmap = cropped;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                String path = destination.getPath();
                boolean png = path != null && path.toLowerCase().endsWith(".png");
                try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                    written = out != null && bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                final boolean ok = written;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            setResult(RESULT_OK, new Intent().putExtra(ImageCrop.EXTRA_OUTPUT, destination));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
