/*
 * Drives HandwritingMainActivity through synthetic touches on its views. Results are checked on
 * PaintView's bitmap and on dialogs, toasts, broadcasts and started intents. Before each test,
 * launch registers MediaStoreProvider under MediaStore.AUTHORITY and builds a fresh activity.
 * Helpers at the end turn taps and strokes into MotionEvents, drain the main looper after each
 * event, and force a draw so the stroke lands in the bitmap. Image files come from image(), and
 * mediaStoreInsert gives them the content URIs used by the picker, the share intents and scan().
 * Sharing is awaited by polling its ProgressDialog with real sleeps and looper idles.
 */
package jp.co.dordetia.handwritingdeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.providers.media.MediaStoreProvider;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import jp.co.dordetia.handwritingdeline.util.ColorPickerWithStrokeWidthDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen's jobs, through the real activity on Robolectric's default 320 px wide screen, with the
 * media store stand-in registered as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingMainActivityTest {
    /**
     * The controller, activity and paintView are replaced by launch before every test.
     */
    ActivityController<HandwritingMainActivity> controller;
    HandwritingMainActivity activity;
    PaintView paintView;

    @Before
    public void launch() {
        // The provider is registered before the activity is built, so every resolver call reaches
        // it, including calls made while the activity starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup runs create, start, postCreate, resume and visible, so the views are laid out and
        // paintView has its 320 px size.
        controller = Robolectric.buildActivity(HandwritingMainActivity.class).setup();
        activity = controller.get();
        paintView = activity.paintView;
    }

    @Test
    public void startAddsSquareCanvasScalesTextAndRunsTheAd() {
        // The canvas view must be the first child of paint_linearlayout.
        assertSame(paintView, ((ViewGroup) activity.findViewById(R.id.paint_linearlayout)).getChildAt(0));
        assertEquals(320, paintView.getWidth());
        // A height equal to the width shows the canvas is square.
        assertEquals(320, paintView.getHeight());
        // base is as wide as the design width, so the scale is 1 and button text is 20 px
        assertEquals(20f, ((Button) activity.findViewById(R.id.clear_button)).getTextSize(), 0.01f);

        AdView ad = activity.findViewById(R.id.layout_ad);
        // A non-null request means loadAd was called during start.
        assertNotNull(ad.request);
        // Pausing, resuming and destroying the activity must be passed on to the banner.
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    @Test
    public void strokeLeavesPenColourAndWidth() {
        stroke(50, 100, 250, 100);
        assertEquals(Color.BLACK, pixel(150, 100));
        assertEquals(Color.BLACK, pixel(150, 103));   // width 8: 4 px each side
        // A pixel 6 px from the line lies past the 4 px half width. It stays 0 (fully
        // transparent), because no background was painted.
        assertEquals(0, pixel(150, 106));
    }

    @Test
    public void penColourPickerOpensOnPenColourAndPickLeavesEraser() {
        stroke(50, 200, 250, 200);
        // This turns the eraser on. The red stroke after the pick shows that picking a colour
        // turns it off.
        paintView.setClearFlg();
        tap(R.id.textcolor_button);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first colour view is the band, which must show the current pen colour.
        assertEquals(paintView.getColor(), colourOf(colourViews(picker).get(0)));

        swatch(picker, Color.RED).performClick();
        assertFalse(picker.isShowing());
        // Zooming in and drawing again redraws the view. The earlier stroke must still be black,
        // so the new colour applies only to strokes drawn after it. Zooming back out lets the next
        // stroke map 1:1.
        tap(R.id.expantion_button);
        render();
        assertEquals(Color.BLACK, pixel(150, 200));   // the last stroke keeps its paint
        tap(R.id.expantion_button);
        stroke(50, 100, 250, 100);
        assertEquals(Color.RED, pixel(150, 100));
    }

    @Test
    public void backgroundPickerOpensOnBackgroundAndFillsCanvas() {
        stroke(50, 100, 250, 100);
        tap(R.id.backcolor_button);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The band of this picker starts on the background colour, not the pen colour.
        assertEquals(paintView.getBackColor(), colourOf(colourViews(picker).get(0)));

        swatch(picker, Color.BLUE).performClick();
        assertFalse(picker.isShowing());
        render();
        // The fill covers the stroke's pixel and the bottom-left corner, so the whole bitmap is
        // repainted.
        assertEquals(Color.BLUE, pixel(150, 100));
        assertEquals(Color.BLUE, pixel(0, 319));
    }

    @Test
    public void strokeWidthChangesOnlyOnOk() {
        tap(R.id.textwidth_button);
        // The bar opens on the current width of 8, the same default the stroke test measures.
        assertEquals(8, activity.seekbar.getProgress());
        activity.seekbar.setProgress(20);
        tap(activity.okButton);
        assertEquals(20f, paintView.getStrokeWidth(), 0f);
        assertFalse(activity.mStrokeDialog.isShowing());

        tap(R.id.textwidth_button);
        assertEquals(20, activity.seekbar.getProgress());
        activity.seekbar.setProgress(30);
        // Cancelling does not apply the bar's 30, so the width stays at the 20 that OK applied.
        activity.mStrokeDialog.cancel();
        assertEquals(20f, paintView.getStrokeWidth(), 0f);
    }

    @Test
    public void zoomDoublesMovesWithinBoundsAndDrawsOnTheImage() {
        Button zoom = activity.findViewById(R.id.expantion_button);
        tap(zoom);
        assertTrue(paintView.expantionflg);
        assertEquals(activity.getString(R.string.noexpansion), zoom.getText().toString());
        // In zoom mode the zoom button and the move buttons take their normal backgrounds.
        assertBackground(R.drawable.button_zoom, zoom);
        assertBackground(R.drawable.button, activity.findViewById(R.id.up_button));

        tap(R.id.right_button);
        tap(R.id.right_button);
        tap(R.id.right_button);
        // One step left from -320 gives -160, so a step is 160 px. Three steps right would reach
        // -480, so the offset is clamped at -320. That is where the right edge of the doubled 640
        // px image meets the 320 px view.
        assertEquals(-320, paintView.startX1);
        tap(R.id.left_button);
        tap(R.id.up_button);
        tap(R.id.down_button);
        assertEquals(-160, paintView.startX1);
        assertEquals(-160, paintView.startY1);

        // screen (10..50, 10) is image ((10+160)/2 .., 85)
        stroke(10, 10, 50, 10);
        // The stroke's midpoint, screen (30, 10), maps to image ((30+160)/2, (10+160)/2) = (95,
        // 85).
        assertEquals(Color.BLACK, pixel(95, 85));
        // Screen position (30, 10) stays empty in the image, so the touch was mapped rather than
        // drawn at screen coordinates.
        assertEquals(0, pixel(30, 10));

        tap(zoom);
        assertFalse(paintView.expantionflg);
        // Zooming out resets the offset to 0.
        assertEquals(0, paintView.startX1);
        assertEquals(activity.getString(R.string.expansion), zoom.getText().toString());
        assertBackground(R.drawable.button, zoom);
        // With zoom off, the move buttons show the grey background.
        assertBackground(R.drawable.button_glay, activity.findViewById(R.id.down_button));
    }

    @Test
    public void clearMenuErasesAndClearsAll() {
        stroke(50, 100, 250, 100);
        stroke(50, 200, 250, 200);
        // Item 0 erases. Erasing over the first stroke leaves its pixels at 0, and the second
        // stroke stays black.
        chooseFromClearMenu(0);   // eraser
        stroke(50, 100, 250, 100);
        assertEquals(0, pixel(150, 100));
        assertEquals(Color.BLACK, pixel(150, 200));

        chooseFromClearMenu(1);   // all clear
        render();
        // After a full clear the bitmap matches a fresh, fully transparent 320 by 320 bitmap.
        assertTrue(paintView.bmp.sameAs(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void strokeWidthColourPickerReportsColourAndWidth() {
        // A final array lets the anonymous listener hand both values back to the test.
        final int[] reported = new int[2];
        ColorPickerWithStrokeWidthDialog dialog = new ColorPickerWithStrokeWidthDialog(activity,
                new ColorPickerWithStrokeWidthDialog.OnColorChangedListener() {
            public void colorChanged(int color, int strokeWidth) {
                reported[0] = color;
                reported[1] = strokeWidth;
            }
        }, Color.BLACK, 2);
        dialog.show();
        SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class).get(0);
        assertEquals(2, bar.getProgress());
        bar.setProgress(12);

        swatch(dialog, Color.GREEN).performClick();
        assertEquals(Color.GREEN, reported[0]);
        assertEquals(12, reported[1]);
        // This dialog stays open after a pick, since closing it is left to the listener.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void saveWritesCanvasOnceAndAsksTheScanner() {
        stroke(50, 100, 250, 100);
        tap(R.id.savefile_button);
        File file = new File(paintView.filePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Handwriteing de LINE"), file.getParentFile());
        // The name is IMG_, eight digits, an underscore, six digits and .png.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(file.getPath()).getPixel(150, 100));
        // The last broadcast must be a media scanner request carrying the saved file's file URI.
        Intent scan = lastBroadcast();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        // The toast shows the file name followed directly by the save string.
        assertEquals(file.getName() + activity.getString(R.string.save), ShadowToast.getTextOfLatestToast());

        int broadcasts = broadcasts().size();
        tap(R.id.savefile_button);
        // A second save with no new stroke sends no broadcast and keeps the same path, so the
        // canvas is written only once.
        assertEquals(broadcasts, broadcasts().size());
        assertEquals(file.getPath(), paintView.filePath);
    }

    @Test
    public void shareWaitsThenSavesAndOffersServicesOrSaysNoFile() throws Exception {
        tap(R.id.sendline_button);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // An empty canvas still shows the wait dialog. After it closes, the nofile toast appears
        // and no SNS dialog is created.
        waitFor(wait);
        assertEquals(activity.getString(R.string.nofile), ShadowToast.getTextOfLatestToast());
        assertNull(activity.mSnsDialog);

        stroke(50, 100, 250, 100);
        Dialog sns = share();
        assertTrue(sns.isShowing());
        // Sharing saves the canvas first, so the file exists by the time the SNS dialog shows.
        assertTrue(new File(paintView.filePath).isFile());
    }

    @Test
    public void lineGetsTheSavedFileWhenInstalled() throws Exception {
        stroke(50, 100, 250, 100);
        tap(share().findViewById(R.id.line_button));
        assertEquals(activity.getString(R.string.noinstall_line), ShadowToast.getTextOfLatestToast());
        // Without LINE installed, the button only shows a toast and starts nothing.
        assertNull(shadowOf(application()).getNextStartedActivity());

        installLine();
        Dialog sns = share();
        tap(sns.findViewById(R.id.line_button));
        assertFalse(sns.isShowing());
        Intent started = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The data is the prefix followed directly by the saved absolute path, with no separator
        // added.
        assertEquals("line://msg/image" + paintView.filePath, started.getDataString());
    }

    @Test
    public void twitterAndFacebookGetTheSavedImageFromTheMediaStore() throws Exception {
        stroke(50, 100, 250, 100);
        share();
        // scan() gives the saved file a content URI. Twitter and Facebook must receive that URI
        // rather than the file URI.
        Uri image = scan();
        assertSentOnlyWhenInstalled(R.id.twitter_button, R.string.noinstall_twitter,
                new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"), image);
        assertSentOnlyWhenInstalled(R.id.facebook_button, R.string.noinstall_facebook,
                new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity"), image);
    }

    @Test
    public void openedScreenSizedImageIsUsedAsItIsAndSharedWithoutRewrite() throws Exception {
        tap(R.id.listfile_button);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File file = image(320, 320, Color.GREEN);
        Uri uri = mediaStoreInsert(file);
        // A 320 by 320 image fits the canvas, so it is drawn unchanged and its media store path
        // becomes the canvas's file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Color.GREEN, pixel(10, 300));
        assertEquals(file.getPath(), paintView.filePath);

        installLine();
        tap(share().findViewById(R.id.line_button));
        assertEquals("line://msg/image" + file.getPath(), shadowOf(application()).getNextStartedActivity().getDataString());
        // No broadcast means sharing reused the opened file instead of saving a new one.
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void openedImageOfOtherSizeIsCroppedAndScaledOntoTheCanvas() throws Exception {
        tap(R.id.listfile_button);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing further.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A 200 by 100 image does not fit the canvas, so a crop request follows.
        Uri uri = mediaStoreInsert(image(200, 100, Color.GREEN));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(uri, crop.intent.getData());
        assertEquals(240, crop.intent.getIntExtra("outputX", 0));
        assertEquals(240, crop.intent.getIntExtra("outputY", 0));
        // return-data asks the crop activity to hand back the cropped bitmap in the result's data
        // extra.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));

        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(320, paintView.bmp.getWidth());
        // The 240 px crop is scaled up to the 320 px canvas, so its red reaches the last pixel at
        // (319, 319).
        assertEquals(Color.RED, pixel(319, 319));
    }

    @Test
    public void openedFileThatIsNoImageOrHasNoPathInTheMediaStoreDoesNotCrash() throws Exception {
        tap(R.id.listfile_button);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(0, pixel(160, 160));
        // A file that does not decode leaves the canvas empty and starts no crop.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // a file URI has no media store row to query for its path
        Uri uri = Uri.fromFile(image(320, 320, Color.GREEN));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Color.GREEN, pixel(160, 160));
        assertNull(paintView.filePath);
    }

    @Test
    public void sharedImageOpensTheScreenWithIt() throws Exception {
        assertNull(activity.imageUri);
        // A normal launch has no image URI and an empty canvas.
        assertEquals(0, pixel(160, 160));

        File file = image(320, 320, Color.GREEN);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, mediaStoreInsert(file));
        // A second activity is built from the ACTION_SEND intent, separate from the one made by
        // launch.
        HandwritingMainActivity shared = Robolectric.buildActivity(HandwritingMainActivity.class, send).setup().get();
        assertEquals(Color.GREEN, shared.paintView.bmp.getPixel(160, 160));
        assertEquals(file.getPath(), shared.paintView.filePath);
    }

    /** Taps the share button and waits for the worker's pause and the save: the SNS dialog. */
    Dialog share() throws InterruptedException {
        tap(R.id.sendline_button);
        // The latest dialog is the ProgressDialog that this tap showed.
        waitFor(ShadowDialog.getLatestDialog());
        // This is null when there was nothing to share.
        return activity.mSnsDialog;
    }

    void waitFor(Dialog wait) throws InterruptedException {
        // The loop allows up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper
        // so results posted to it can run.
        for (int i = 0; i < 500 && wait.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The assert fails the test if the dialog is still open after the last round.
        assertFalse(wait.isShowing());
    }

    /** What the device's media scanner does with the last scan request: the file's content URI. */
    Uri scan() {
        // The last broadcast must be the scan request, because its file URI's path is what gets
        // inserted.
        return mediaStoreInsert(new File(lastBroadcast().getData().getPath()));
    }

    Uri mediaStoreInsert(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The insert goes through the resolver to the registered provider, which returns
        // EXTERNAL_CONTENT_URI/id.
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    File image(int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The name comes from the size, so two images of the same size write to the same file.
        File file = new File(activity.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the filled colour decodes back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The service's button says it is missing until its app, taking ACTION_SEND of images, is installed. */
    void assertSentOnlyWhenInstalled(int button, int noinstall, ComponentName app, Uri image) throws Exception {
        tap(share().findViewById(button));
        assertEquals(activity.getString(noinstall), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes the intent it returns, so null here means nothing
        // was started.
        assertNull(shadowOf(application()).getNextStartedActivity());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // An implicit startActivity only matches filters that include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(application().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(application().getPackageManager()).addIntentFilterForActivity(app, filter);
        // share() is called again because each tap needs a freshly opened SNS dialog.
        tap(share().findViewById(button));
        Intent started = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(app, started.getComponent());
        assertEquals(image, started.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static void installLine() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(application().getPackageManager()).installPackage(line);
    }

    List<Intent> broadcasts() {
        return shadowOf(application()).getBroadcastIntents();
    }

    Intent lastBroadcast() {
        // This throws if nothing has been broadcast.
        return broadcasts().get(broadcasts().size() - 1);
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    void chooseFromClearMenu(int position) {
        tap(R.id.clear_button);
        ListView list = find(activity.clearDialog.getWindow().getDecorView(), ListView.class).get(0);
        // The click goes through the list's item-click listener with no item view. The idle then
        // runs the dismiss it posts.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
        assertFalse(activity.clearDialog.isShowing());
    }

    void stroke(float x1, float y1, float x2, float y2) {
        touch(paintView, MotionEvent.ACTION_DOWN, x1, y1);
        // A single move at the midpoint, so (50,100)-(250,100) passes (150,100), the pixel the
        // tests check.
        touch(paintView, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(paintView, MotionEvent.ACTION_UP, x2, y2);
        render();
    }

    /** A frame: PaintView draws the current stroke into its bitmap as it is shown. */
    void render() {
        // This is a throwaway canvas. Only the drawing into paintView.bmp matters.
        paintView.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
    }

    int pixel(int x, int y) {
        return paintView.bmp.getPixel(x, y);
    }

    void tap(int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        // (1, 1) lies inside any laid-out view, so a down and up there count as a click.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static void touch(View view, int action, float x, float y) {
        // The down time, event time and meta state are all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void idle() {
        // This runs everything posted to the main looper, such as clicks, which are run after
        // ACTION_UP, and dialog dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertBackground(int drawable, View view) {
        Bitmap expected = ((BitmapDrawable) activity.getDrawable(drawable)).getBitmap();
        // getDrawable gives a new drawable each time, so the bitmaps are compared pixel by pixel
        // rather than by identity.
        assertTrue(expected.sameAs(((BitmapDrawable) view.getBackground()).getBitmap()));
    }

    /** The picker's colour views: the current colour first, then the swatches. */
    static List<View> colourViews(Dialog dialog) {
        List<View> views = new ArrayList<View>();
        // The search starts at android.R.id.content to skip the window's own views. Depth-first
        // order yields the band first, then the swatches row by row.
        for (View view : find(dialog.findViewById(android.R.id.content), View.class)) {
            if (view.getBackground() instanceof ColorDrawable) views.add(view);
        }
        return views;
    }

    static View swatch(Dialog dialog, int colour) {
        List<View> views = colourViews(dialog);
        // The band at index 0 is skipped, since it can share a colour with a swatch, such as the
        // starting black.
        for (View view : views.subList(1, views.size())) {
            if (colourOf(view) == colour) return view;
        }
        throw new AssertionError("no swatch of colour " + Integer.toHexString(colour));
    }

    static int colourOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself is included, and the result is in depth-first preorder.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
