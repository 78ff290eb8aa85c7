/*
 * Holds a square ARGB bitmap the size of the view and lets the user draw on it by touch, at real
 * size or doubled with a movable window. It also saves the bitmap as a PNG and shares the saved
 * file through LINE, Twitter or Facebook. Touch events build a Path in bitmap coordinates, and
 * onDraw both shows the bitmap and paints that path into it with the current pen or eraser
 * settings. updateFlg and filePath together track whether the bitmap matches a file on disk. The
 * share methods act only once filePath is set, so saveToFile has to succeed before them.
 */
package jp.co.dordetia.handwritingdeline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * ドローイング及び表示用
 *
 */
class PaintView extends View {
	Bitmap bmp = null;
	Point oldpos = new Point(-1, -1);
	boolean DEBUG = true;
    int currentColor = Color.BLACK;		// 現在の描画色
    int backColor = Color.BLACK;			// 背景色
	float strokeWidth = 8.0f;			// 筆幅
	boolean expantionflg = false;		// 拡大（単位長変更）モード
	/**
	 * Current stroke in bitmap coordinates; it keeps the whole stroke from ACTION_DOWN on and is
	 * painted into the bitmap again on every onDraw, so it is reset whenever the paint settings
	 * change.
	 */
	private Path path = null;
	int startX1 = 0;	// 拡大モード時のビューの左上横方向のピクセルオフセット
	int startY1 = 0;	// 拡大モード時のビューの左上縦方向のピクセルオフセット
	int posView = 0;	// 拡大モード時のビューの遷移モード

	private final int MOVE_UP = 0;		// 拡大モード時に上に移動
	private final int MOVE_DOWN = 1; 	// 拡大モード時に下に移動
	private final int MOVE_LEFT = 2; 	// 拡大モード時に左に移動
	private final int MOVE_RIGHT = 3; 	// 拡大モード時に右に移動
    Context mAppContext;

	Canvas bmpCanvas;
    /**
     * Scales by width/240 (e.g. 3 for a 720-pixel view), so a 240-pixel square image fills the
     * bitmap.
     */
    final Matrix matrix;
	Rect rect;
	Paint paint;
	/**
	 * SRC mode for the eraser: the fully transparent pen color replaces pixels instead of blending
	 * over them, which would leave them unchanged.
	 */
	Xfermode xmode;
    /**
     * Eraser mode; set by setClearFlg, cleared by setColor and clearDrawList.
     */
    boolean clearFlg = false;
	/**
	 * Side length in pixels of the square bitmap, and the unit for the moveDisplay steps.
	 */
	float width;
	/**
	 * True when the bitmap has changed since it was last saved or loaded with a known path;
	 * saveToFile writes only when it is set.
	 */
	boolean updateFlg = false;
    Uri mUri = null;
	/**
	 * Path of the file whose content matches the bitmap, or null; each new stroke clears it.
	 */
	String filePath = null;

	/**
	 * Creates an empty, transparent bitmap of width by width pixels, with the float width
	 * truncated to int.
	 */
	public PaintView(Context context, float width) {
		super(context);
        mAppContext = context;
		this.width = width;
        matrix = new Matrix();
        float scaleWidth = width / 240;
        matrix.postScale(scaleWidth, scaleWidth);
		setFocusable(true);
		rect = new Rect();
		paint = new Paint();
		xmode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		bmp = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
		bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawColor(Color.argb(0, 255, 0, 0));
	}

	public PaintView(Context context, float width, Uri uri) {
		super(context);
        mAppContext = context;
		this.width = width;
        matrix = new Matrix();
        float scaleWidth = width / 240;
        matrix.postScale(scaleWidth, scaleWidth);
        setFocusable(true);
		rect = new Rect();
		paint = new Paint();
		xmode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mUri = uri;
		bmp = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
		bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawColor(Color.argb(0, 255, 0, 0));
	}

	/**
     * キャンバスの初期化を行う
     * @return    なし
     */
	public void clearDrawList() {
        if (DEBUG) Log.d("debug", "clearDrawList() S");
		// The bitmap is replaced by a fresh one of the same size, so strokes and any loaded image
		// are gone; bmpCanvas must be rebuilt because it still targets the recycled bitmap.
		if (bmp != null) {
			bmp.recycle();
			bmp = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
			bmpCanvas = new Canvas(bmp);
		}
		if (bmpCanvas != null) {
			bmpCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		if (path != null) {
            path.reset();
        }
		// Leaves eraser mode and marks the empty canvas as unchanged with no file, so saveToFile
		// returns null until something is drawn.
		clearFlg = false;
		updateFlg = false;
		filePath = null;
        invalidate();
	}

	/**
	 * キャンバスの画像をファイルとして保存
	 * @return		保存が失敗の場合はnull, 成功した場合はファイル名
	 */
	public String saveToFile(boolean toastFlg) {
		String fname = null;

		// Nothing changed since the last save or load, so the known path is returned without
		// writing; it is null if there is none.
		if (updateFlg == false) {
			fname = filePath;

		} else {
	        if (DEBUG) Log.d("debug", "saveToFile() S");

	        // Files go to a fixed folder under external storage; if creating it fails only the log
	        // records it, and the write below then fails into the catch.
	        File root = Environment.getExternalStorageDirectory();
	        String sdpath = root.getAbsolutePath();
	        sdpath = sdpath + "/" + "Handwriteing de LINE";

	        // SDにフォルダを作成
	        try {
	        	File dir;
	            dir = new File(sdpath);
	            if(!dir.exists()){
	            	dir.mkdir();
	 	        }
	        } catch(Exception e) {
			    if (DEBUG) Log.d("debug", "saveToFile() e:" + e.getMessage());
	        }

	        SimpleDateFormat sdf;
	        // The quoted parts are literal, giving names of IMG_, the date and time to the second,
	        // and .png.
	        sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.png'");
	        String filename = sdf.format(new Date(System.currentTimeMillis()));

	        // Output
		    fname = sdpath + "/" + filename;
	        // The stream is flushed and closed before the media scan request, so the scanner sees
	        // the complete PNG.
	        FileOutputStream fos = null;
	        try {
	        	fos = new FileOutputStream(fname);
	        	bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		        fos.flush();
				fos.close();
	    		File resultfile = new File(fname);
	    	    // The scan asks the media store to index the file; sendTwitter and shareFacebook
	    	    // later look it up there by this path.
	    	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    	    Uri contentUri = Uri.fromFile(resultfile);
	    	    mediaScanIntent.setData(contentUri);
	    	    mAppContext.sendBroadcast(mediaScanIntent);
	    	    filePath = fname;
	    	    updateFlg = false;

	    	    if (toastFlg == true) {
	                String savetoast = filename + mAppContext.getString(R.string.save);
	                Toast ts = Toast.makeText(mAppContext, savetoast, Toast.LENGTH_SHORT);
	        		ts.setGravity(Gravity.CENTER, 0, 0);
	        		ts.show();
	    	    }
	        } catch ( Exception e ) {
			    // On any failure the stream is closed and both the result and filePath become
			    // null, so the share methods then do nothing.
			    if (DEBUG) Log.d("debug", "saveToFile() e:" + e.getMessage());
			    try {
			    	if (fos != null) fos.close();
			    } catch (IOException e2) {
			    }
	        	filePath = null;
	        	fname = null;
	        }
		}
        return fname;
	}

	/**
	 * ビューのサイズが変更されたときに呼ばれる
	 * @param     w (x,y)からx方向のサイズ
	 * @param     h (x,y)からy方向のサイズ
	 * @param     oldw 変更前のx方向のサイズ
	 * @param     oldh 変更前のy方向のサイズ
	 * @return    なし(void)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }

	/**
     * ビューが描画のために呼ばれる
     * @param     canvas 描画先のCanvas
     * @return    なし(void)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Both branches set the same round stroke geometry; the eraser paints transparent ARGB
        // through the SRC mode, so touched pixels become transparent.
        if (clearFlg) {
        	// 消しゴムモード（透明で上書き）
        	paint.setAntiAlias(true);
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setStrokeWidth(strokeWidth);
        	paint.setXfermode(xmode);
        	paint.setStrokeCap(Paint.Cap.ROUND);
        	paint.setARGB(0, 0, 0, 0);
        	paint.setStrokeJoin(Paint.Join.ROUND);
        } else {
        	// 線を書くモード
        	paint.setAntiAlias(true);
        	paint.setColor(currentColor);
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setStrokeWidth(strokeWidth);
        	paint.setStrokeCap(Paint.Cap.ROUND);
        	paint.setStrokeJoin(Paint.Join.ROUND);
        }

        // The path is painted into the bitmap after the bitmap has been drawn to the screen, so
        // the screen shows the newest segment one draw later.
        if (expantionflg == false) {
        	// 実寸表示の場合
            if (bmp != null) {
            	canvas.drawBitmap(bmp, 0, 0, null);
            }
            if (path != null)
            	bmpCanvas.drawPath(path, paint);
        } else {
        	// 2倍拡大表示の場合
        	rect.set(startX1, startY1, (int)width*2 + startX1, (int)width*2 + startY1);
			if (DEBUG) Log.d("debug", "onDraw startX1:" + startX1);
			if (DEBUG) Log.d("debug", "onDraw startY1:" + startY1);
        	// rect is twice the bitmap size, shifted by the non-positive offsets; with width 480
        	// and startX1 = -480, the right half of the bitmap fills the view.
        	canvas.drawBitmap(bmp, null, rect, null);
        	if (path != null)
        		bmpCanvas.drawPath(path, paint);
        }
    }

	/**
     * タッチパネルから入力されたときに呼ばれる
     * @param     event イベント情報(座標)
     * @return    true
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		switch (eventaction) {
		// Each press starts a new Path, dropping the previous stroke, which is already in the
		// bitmap, and marks the canvas as changed.
		case MotionEvent.ACTION_DOWN:
			// 指が画面に触れたら
			updateFlg = true;
			filePath = null;
			path = new Path();
			if (DEBUG) Log.d("debug", "MotionEvent.ACTION_DOWN");
			if (DEBUG) Log.d("debug", "MotionEvent.ACTION_DOWN X:" + event.getX());
			if (DEBUG) Log.d("debug", "MotionEvent.ACTION_DOWN Y:" + event.getY());
			// In doubled mode the screen point is mapped back to bitmap pixels: with startX1 =
			// -240, a touch at x = 100 lands at (100 + 240) / 2 = 170.
			if (expantionflg == true) {
				// 2倍拡大表示の場合
				path.moveTo((event.getX() - startX1)/2, (event.getY() - startY1)/2);
			} else {
				path.moveTo(event.getX(), event.getY());
			}
			break;

		// MOVE and UP extend the path begun at ACTION_DOWN and request a redraw, which paints it
		// into the bitmap.
		case MotionEvent.ACTION_MOVE:
			// 画面上で指を移動しているとき
			if (expantionflg == true) {
				// 2倍拡大表示の場合
				path.lineTo((event.getX() - startX1)/2, (event.getY() - startY1)/2);
			} else {
			    path.lineTo(event.getX(), event.getY());
			}
    		invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// 画面を指から離した時
			if (DEBUG) Log.d("debug", "MotionEvent.ACTION_UP X:" + event.getX());
			if (DEBUG) Log.d("debug", "MotionEvent.ACTION_UP Y:" + event.getY());
			if (expantionflg == true) {
				// 2倍拡大表示の場合
				path.lineTo((event.getX() - startX1)/2, (event.getY() - startY1)/2);
			} else {
			    path.lineTo(event.getX(), event.getY());
			}
    		invalidate();
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture; actions other than the
		// three cases change nothing.
		return true;
	}

	/**
	 * Takes an image scaled by matrix with filtering and marks it unsaved, so the next saveToFile
	 * writes a new file; the path is reset so the old stroke is not painted onto it.
	 */
	public void setBitmap(Bitmap setBmp) {
    	int width = setBmp.getWidth();
    	int height = setBmp.getHeight();
		if (path != null) {
            path.reset();
        }
		updateFlg = true;
    	filePath = null;

		bmp = Bitmap.createBitmap(setBmp, 0, 0, width, height, matrix, true);
        bmpCanvas = new Canvas(bmp);
    	invalidate();
	}

	/**
	 * Takes the image unscaled and records filepath as its file with updateFlg false, so
	 * saveToFile returns that path without rewriting and sharing works at once.
	 */
	public void setBitmap(Bitmap setBmp, String filepath) {
    	int width = setBmp.getWidth();
    	int height = setBmp.getHeight();
		if (path != null)
            path.reset();
		updateFlg = false;
		filePath = filepath;

    	if (DEBUG) Log.d("debug", "setBitmap inner S");

		bmp = Bitmap.createBitmap(setBmp, 0, 0, width, height);
        bmpCanvas = new Canvas(bmp);
    	invalidate();
	}

	/**
     * 2倍拡大のモードを設定する
     * @param     flg true:2倍拡大モードにする false:実寸表現モードにする
     * @return    なし(void)
     */
    public void expantionMode(boolean flg) {
		// Switching modes always returns the window to the top-left corner.
		expantionflg = flg;
		posView = 0;
		startX1 = 0;
		startY1 = 0;
		invalidate();
    }

	/**
     * 色の変更を通知する
     * @param     color 変更後の色
     * @return    なし(void)
     */
	public void setColor(int color) {
		currentColor = color;
		clearFlg = false;
		// The last stroke is already in the bitmap; drop it so that no redraw paints it again
		// with the new paint.
		if (path != null) {
			path.reset();
		}
	}

	public void setBackColor(int color) {
		backColor = color;
		if (bmpCanvas != null) {
			// drawColor uses source-over, so an opaque color covers every stroke already in the
			// bitmap.
			bmpCanvas.drawColor(backColor);
		}
		if (path != null) {
			path.reset();
		}
		// The canvas then counts as unchanged with no file, so saveToFile returns null until the
		// next stroke.
		updateFlg = false;
		filePath = null;
		invalidate();
	}

	/**
     * 色を取得する
     * @return    現在の色
     */
	public int getColor() {
		return currentColor;
	}

	public int getBackColor() {
		return backColor;
	}

	/**
     * 線の幅を変更する
     * @param     w 変更後の線の幅
     * @return    なし(void)
     */
	public void setStrokeWidth(float w) {
		// As with setColor, the path is reset so the finished stroke is not redrawn with the new
		// width.
		strokeWidth = w;
		if (path != null) {
			path.reset();
		}
	}

	/**
     * 線の幅を取得する
     * @return    線の幅
     */
	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
     * キャンバスの呼び出し表示範囲を移動（オフセットの変更をする）
     * @param     direction 移動する方向
     * @return    なし(void)
     */
	public void moveDisplay(int direction) {
		// Offsets move by width / 2, cast back to int by the compound assignment, and stay between
		// 0 and -width; with width 480, DOWN from 0 gives -240, then -480, and a third DOWN is
		// refused.
		switch(direction) {
		case MOVE_UP:
			if (DEBUG) Log.d("debug", "moveDisplay direction:" + direction);
			if(startY1 < 0) {
				startY1 += width / 2.0f;
			}
			break;
		case MOVE_DOWN:
			if (DEBUG) Log.d("debug", "moveDisplay direction:" + direction);
			if(startY1 > -width) {
			    startY1 -= width / 2.0f;
			}
			break;
		case MOVE_LEFT:
			if (DEBUG) Log.d("debug", "moveDisplay direction:" + direction);
			if(startX1 < 0) {
			    startX1 += width / 2.0f;
			}
			break;
		case MOVE_RIGHT:
			if (DEBUG) Log.d("debug", "moveDisplay direction:" + direction);
			if(startX1 > -width) {
			    startX1 -= width / 2.0f;
			}
			break;
		default:
		}
		if (DEBUG) Log.d("debug", "moveDisplay startX1:" + startX1);
		if (DEBUG) Log.d("debug", "moveDisplay startY1:" + startY1);
		invalidate();
	}

	public void setClearFlg () {
		// The path is reset so the finished stroke is not redrawn transparent.
		clearFlg = true;
		if (path != null) {
			path.reset();
		}
	}

	/**
     * LINEに送信（直接LINEに送信）
     * @param     なし
     * @return    なし(void)
     */
	public void sendLine() {
		// Works only on a saved file; appInstalled shows its own toast when LINE is missing, and
		// the absolute path supplies the slash after the scheme prefix.
		if(filePath != null && appInstalled("jp.naver.line.android")) {
			String sendUri ="line://msg/image" + filePath;

			Uri uri = Uri.parse(sendUri);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mAppContext.startActivity(intent);
		}
	}

	/**
	 * インストールの有無を確認する
	 * @param     packageName 確認するアプリのパッケージ名
	 * @return    Trueは存在する場合、Falseは存在しない場合
	 */
	public boolean appInstalled(String packageName) {
		boolean isInstalled;
		PackageManager pm = mAppContext.getPackageManager();
		// The lookup throws NameNotFoundException when the package is absent; besides returning
		// false, a centered toast is shown, so callers need not report it.
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			String toaststring = mAppContext.getString(R.string.noinstall_line);
            Toast ts = Toast.makeText(mAppContext, toaststring, Toast.LENGTH_SHORT);
    		ts.setGravity(Gravity.CENTER, 0, 0);
    		ts.show();
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
     * Twitterに送信
     * @param     なし
     * @return    なし(void)
     */
	@SuppressWarnings("deprecation")
	public void sendTwitter() {
		if(filePath != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // The content Uri comes from the media store row whose DATA matches filePath; if the
            // file is not indexed yet, getLong fails on the empty cursor and the method returns
            // with no message.
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] proj = new String[1];
            proj[0] = MediaStore.Images.Media._ID;
            String sel = MediaStore.Images.Media.DATA+" LIKE ?";
            String[] selArgs = new String[1];
            selArgs[0] = filePath;

            Cursor cur = null;
            long id;
            int cidx;
            Uri uri;
            ContentResolver resolver = this.mAppContext.getContentResolver();
            try {
                cur = resolver.query(baseUri, proj, sel, selArgs, null);
                cur.moveToFirst();
                cidx = cur.getColumnIndex(proj[0]);
                id = cur.getLong(cidx);
                cur.close();

                uri = Uri.parse(baseUri.toString()+"/"+id);
                if (uri == null) {
                    return;
                }

            } catch (Exception e) {
                if (cur != null) cur.close();
                return;
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        	String appName = "twitter";
            PackageManager pm = this.mAppContext.getPackageManager();
            // The first image ACTION_SEND handler whose activity class name contains "twitter"
            // receives the share; if none matches, a toast reports it.
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            boolean flg = true;
            for (int i=0; i<activityList.size(); i++) {
                ResolveInfo app = activityList.get(i);
                if (app.activityInfo.name.contains(appName)) {
            	    ActivityInfo activity = app.activityInfo;
            	    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            	    shareIntent.setComponent(name);
            	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	    this.mAppContext.startActivity(shareIntent);
            	    flg = false;
            	    break;
                }
            }

            if (flg == true) {
                String toaststring = this.mAppContext.getString(R.string.noinstall_twitter);
                Toast ts = Toast.makeText(this.mAppContext, toaststring, Toast.LENGTH_SHORT);
        		ts.setGravity(Gravity.CENTER, 0, 0);
        		ts.show();
            }
		}
	}

	public void shareFacebook() {
		String packageName = "com.facebook.katana";
		String activityName = null;

		if(filePath != null) {
            // Looks up the media-store Uri as sendTwitter does, with the same silent return when
            // the file is not indexed.
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] proj = new String[1];
            proj[0] = MediaStore.Images.Media._ID;
            String sel = MediaStore.Images.Media.DATA+" LIKE ?";
            String[] selArgs = new String[1];
            selArgs[0] = filePath;

            Cursor cur = null;
            long id;
            int cidx;
            Uri uri;
            ContentResolver resolver = this.mAppContext.getContentResolver();
            try {
                cur = resolver.query(baseUri, proj, sel, selArgs, null);
                cur.moveToFirst();
                cidx = cur.getColumnIndex(proj[0]);
                id = cur.getLong(cidx);
                cur.close();

                uri = Uri.parse(baseUri.toString()+"/"+id);
                if (uri == null) {
                    return;
                }

            } catch (Exception e) {
                if (cur != null) cur.close();
                return;
            }

			PackageManager pm = mAppContext.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			// Only default-category ACTION_SEND image handlers of the Facebook package are
			// considered; if none is found, a toast reports it and nothing starts.
			List<ResolveInfo> activities = pm.queryIntentActivities(intent , PackageManager.MATCH_DEFAULT_ONLY);
		    for ( ResolveInfo info:activities ) {
		    	ActivityInfo activityinfo = info.activityInfo;
		    	if( activityinfo.packageName.equals(packageName) ) {
		    		activityName = activityinfo.name;
		    		break;
		    	}
		    }
			if (activityName == null)
			{
				String toaststring = mAppContext.getString(R.string.noinstall_facebook);
                Toast ts = Toast.makeText(mAppContext, toaststring, Toast.LENGTH_SHORT);
        		ts.setGravity(Gravity.CENTER, 0, 0);
        		ts.show();
				return;
			}
			ComponentName componentName = new ComponentName(packageName, activityName);
			intent.setComponent(componentName).putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mAppContext.startActivity(intent);

		}
	}

	/**
	 * Loads a picked image: a square one exactly width pixels wide is used directly with its file
	 * path, while any other size, or a read error, sends the Uri to a crop activity.
	 */
	public void innerSetBitmapUri(Uri uri) {
        try {
            InputStream in = this.mAppContext.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            // Content that the decoder can't read leaves the canvas as it is.
            if (bmp == null) return;
			if (DEBUG) Log.d("debug", "setBitmapUri S");
            if(bmp.getHeight() == bmp.getWidth() && this.width == bmp.getWidth()){
				if (DEBUG) Log.d("debug", "setBitmapUri Size OK!");
    			// The DATA column gives the file path when the provider offers it; otherwise
    			// fullpath stays null and saveToFile will return null.
    			ContentResolver cr = mAppContext.getContentResolver();
    			String[] columns = {MediaStore.Images.Media.DATA};
    			Cursor cursor = cr.query(uri, columns, null, null, null);
    			String fullpath = null;
    			if (cursor != null) {
    				if (cursor.moveToFirst()) fullpath = cursor.getString(0);
    				cursor.close();
    			}
    			setBitmap(bmp, fullpath);
        		return;
            }
            bmp.recycle();
        } catch (IOException e) {
			if (DEBUG) Log.d("debug", "REQUEST IOException:" + e.getMessage());
        }

		if (DEBUG) Log.d("debug", "setBitmapUri Size NG!");

        // サイズが合わない場合はトリミング画面で正方形に切り出す
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop asks for 240 by 240 at 1:1, matching the divisor in matrix, so
        // setBitmap(Bitmap) would scale the result to fill the view; the result goes to the
        // hosting activity under REQUEST_CROP_PICK, and the cast requires mAppContext to be an
        // Activity.
        intent.setData(uri);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        ((Activity)this.mAppContext).startActivityForResult(intent, HandwritingMainActivity.REQUEST_CROP_PICK);
	}

}
