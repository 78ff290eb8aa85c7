/*
 * Shows the starting colour as a wide band above fifteen colour swatches, five to a row, and a tap
 * on a swatch passes its colour to the listener and closes the dialog. All views are built in
 * onCreate. mLayout is left open, so a subclass can add controls under the swatches after
 * super.onCreate returns. A subclass can override onColorPicked to change what a tap does.
 */
package jp.co.dordetia.handwritingdeline.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 色選択ダイアログ
 * 上の帯が開いた時の色、下の色見本を押すとその色を通知して閉じる
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    // 選べる色（1行5色）
    private static final int[] COLORS = {
        Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
        Color.RED, 0xffff8000, Color.YELLOW, Color.GREEN, Color.CYAN,
        Color.BLUE, Color.MAGENTA, 0xff804000, 0xff008000, 0xff000080,
    };
    /**
     * COLORS holds 15 entries, so the grid fills exactly three rows of this width.
     */
    private static final int COLUMNS = 5;
    private static final int SWATCH_DP = 40;

    private final OnColorChangedListener mListener;
    private final int mInitialColor;
    // 色見本の下に部品を足すためのレイアウト
    protected LinearLayout mLayout;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swatch side in pixels is 40 dp times the screen density: 40 px at density 1, 120 px at
        // density 3. The band is COLUMNS swatches wide (200 px at density 1) and half a swatch
        // tall.
        int size = (int)(SWATCH_DP * getContext().getResources().getDisplayMetrics().density);

        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);

        // 現在の色（色見本とは少し離す）
        View current = new View(getContext());
        current.setBackgroundColor(mInitialColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size * COLUMNS, size / 2);
        // An eighth of a swatch (5 px at density 1) separates the band from the swatches.
        params.bottomMargin = size / 8;
        mLayout.addView(current, params);

        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indices 0, 5 and 10, so row is already set when index 0 reaches
            // addView.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                mLayout.addView(row);
            }
            // The colour is copied into a final local so the anonymous click listener can capture
            // it.
            final int color = COLORS[i];
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onColorPicked(color);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(mLayout);
    }

    /**
     * 色見本が押された時の動作
     * @param color 選ばれた色
     */
    protected void onColorPicked(int color) {
        // A subclass that passes a null listener to the constructor must override this method,
        // because this line calls the listener.
        mListener.colorChanged(color);
        dismiss();
    }
}
