package com.prisario.music.model.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The ImageView that shows a blurred cover as a screen background. It adds nothing to
 * AppCompatImageView; MusicImageLoader takes this type so only such backgrounds get the blurred
 * cover.
 */
public class SkinImageView extends AppCompatImageView {

    public SkinImageView(Context context) {
        super(context);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
