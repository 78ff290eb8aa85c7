/*
 * Saves the laid-out start screen as a PNG the same size as the window. The decor view's width and
 * height after setupActivity set the bitmap size, and drawing the decor view onto a canvas over
 * that bitmap captures every visible view. The relative path resolves against the working
 * directory, which is the project folder under a normal Maven run.
 */
package jp.co.dordetia.handwritingdeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches HandwritingMainActivity in Robolectric (create, start, resume) and writes a
 * picture of its window to target/HandwritingMainActivity.png. Run it with
 * mvn test -Dtest=StartScreen; the normal test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        HandwritingMainActivity activity = Robolectric.setupActivity(HandwritingMainActivity.class);
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, so the window must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/HandwritingMainActivity.png");
        // FileOutputStream fails if the target folder does not exist yet.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
