/*
 * Adds a seek bar under the colour swatches for the stroke width, from 0 to 50, starting at the
 * given width. A swatch tap reports the colour and the bar's current value to this class's own
 * listener and leaves the dialog open. The parent is given a null listener, and the override of
 * onColorPicked keeps the parent from ever calling it.
 */
package jp.co.dordetia.handwritingdeline.util;

import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * 線幅付きの色選択ダイアログ
 * 色見本の下のシークバーで線幅を決め、色を押すと色と線幅を通知する（閉じるのは通知先）
 */
public class ColorPickerWithStrokeWidthDialog extends ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color, int strokeWidth);
    }

    // 線幅の最大値（線幅ダイアログと同じ）
    private static final int MAX_STROKE_WIDTH = 50;

    private final OnColorChangedListener mListener;
    private final int mInitialStrokeWidth;
    private SeekBar mStrokeWidthBar;

    public ColorPickerWithStrokeWidthDialog(Context context, OnColorChangedListener listener, int color, int strokeWidth) {
        super(context, null, color);
        mListener = listener;
        mInitialStrokeWidth = strokeWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it creates the mLayout that the bar is added to.
        super.onCreate(savedInstanceState);
        mStrokeWidthBar = new SeekBar(getContext());
        mStrokeWidthBar.setMax(MAX_STROKE_WIDTH);
        // SeekBar clamps this to 0..MAX_STROKE_WIDTH, so a starting width above 50 shows as 50.
        mStrokeWidthBar.setProgress(mInitialStrokeWidth);
        mLayout.addView(mStrokeWidthBar);
    }

    @Override
    protected void onColorPicked(int color) {
        // There is no dismiss here, so closing the dialog is left to the listener.
        mListener.colorChanged(color, mStrokeWidthBar.getProgress());
    }
}
