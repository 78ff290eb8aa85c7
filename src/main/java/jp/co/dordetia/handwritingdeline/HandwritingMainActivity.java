/*
 * Hosts the drawing screen: it builds a square PaintView as wide as the display, wires the toolbar
 * buttons to touch listeners that act on ACTION_UP, and shows a banner ad whose lifecycle follows
 * the activity's. Images arrive either as EXTRA_STREAM in the launch intent or from an
 * ACTION_GET_CONTENT pick. setBitmapUri hands a square bitmap that matches the screen width
 * straight to PaintView, and sends any other image to a crop activity whose result returns through
 * onActivityResult. Sharing runs in stages: setWait shows a spinner and starts a thread that
 * pauses and then posts to a Handler. On the main thread that handler saves the drawing, closes
 * the spinner and opens the share dialog only if a file path came back. The static width is
 * written by setScaleSize and onCreate and read by setBitmapUri and the dialog sizing, so onCreate
 * must measure it after setScaleSize has run.
 */
package jp.co.dordetia.handwritingdeline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.dordetia.handwritingdeline.util.ColorPickerDialog;
import jp.co.dordetia.handwritingdeline.util.ColorPickerWithStrokeWidthDialog;

public class HandwritingMainActivity extends Activity implements Runnable
{
	//リクエストコード
	final static int REQUEST_GET_CONTENT	= 1;
	/**
	 * Request code for the crop activity started by setBitmapUri; its result carries the cropped
	 * bitmap as the "data" parcelable extra.
	 */
	final static int REQUEST_CROP_PICK		= 2;
	//アプリのメインimage
	PaintView paintView;
	/**
	 * Spinner shown by setWait and dismissed and nulled by the handler once the save has run;
	 * being static, it is shared by every instance of this activity.
	 */
	private static ProgressDialog waitDialog;
	//汎用の横幅
	final private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	//汎用の横幅
	final private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	//スマートフォンの画面サイズ
	static float width = 0;
    //現在のコンテキスト
    private Context mContext;
    // 上下左右移動ボタン
	private final int MOVE_UP		= 0;
	/**
	 * MOVE_UP through MOVE_RIGHT are the direction codes that the four arrow listeners pass
	 * unchanged to paintView.moveDisplay.
	 */
	private final int MOVE_DOWN		= 1;
	private final int MOVE_LEFT		= 2;
	private final int MOVE_RIGHT	= 3;

    //ボタン上のテキストサイズ
    private float scale = 0;
    //メニューの消去Dialog
    AlertDialog clearDialog = null;
    //メニューID
    private static final int MENU_CLEAR = 0;
    private static final int MENU_SAVE = 1;
    //文字サイズダイアログ
    TextView changeSize;
    /**
     * seekbar, okButton, mStrokeDialog, changeSize and seekView are reassigned each time
     * strokeDialog runs, and mOkButtonTouchListener reads them, so OK acts on the most recently
     * built dialog.
     */
    SeekBar seekbar;
    Button okButton;
    Dialog mStrokeDialog = null;
    int strokeSize;
    View seekView;

    /**
     * Worker started by setWait; it runs this activity's run method.
     */
    private Thread thread;
    /**
     * Remembers whether zoom mode is on, so the zoom button can toggle it and restyle the arrow
     * buttons to match.
     */
    private boolean nowExpantionModeFlg = false;
    /**
     * When false, every Log.d call in this class is skipped.
     */
    boolean DEBUG = false;

    //URL
    Uri imageUri = null;

    //SNS
	ImageButton sendLineButton;
	ImageButton sendFacebookButton;
	ImageButton sendTwitterButton;
	View snsView;
    /**
     * Share dialog built by snsDialog; each share-button listener dismisses it after its share
     * call.
     */
    Dialog mSnsDialog = null;

	//AD
	AdView adView;
	LinearLayout layout_ad;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_handwriting_main);

        //view生成
        mContext = getApplicationContext();

        // setScaleSize also writes the static width, which is reset and measured again below, so
        // this call only supplies the text scale that setTextSize reads next.
        scale = setScaleSize(mContext);

		// Must run after setContentView, because it looks up the toolbar views in the inflated
		// layout.
		setTextSize();

		width = 0;

    	//リニアレイアウトを取得
        LinearLayout paintLayout = (LinearLayout)findViewById(R.id.paint_linearlayout);

        //画面の長さの取得
    	WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    	Display disp = wm.getDefaultDisplay();

		Point size = new Point();
    	disp.getSize(size);
    	width = size.x;

        // The display width in pixels becomes both PaintView's constructor argument and the height
        // of its layout slot, giving a square canvas; e.g. on a 1080-pixel-wide screen the view is
        // laid out as wide as its parent and 1080 tall.
        paintView= new PaintView(getApplication(),width);
        paintLayout.addView(paintView , 0 ,createParam(MP,(int)width));

        //ACTION_SENDの時動作
        imageUri = null;
		// A launch with no extras or no EXTRA_STREAM throws in the chained calls. The catch treats
		// that, and any exception from setBitmapUri, as a plain start and leaves imageUri null.
		try{
			imageUri = Uri.parse(getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
			if(DEBUG)	Log.d("debug","onCreate imageUri:"+imageUri);
	        setBitmapUri ( imageUri );
		}
		catch (Exception e) {
			if(DEBUG)	Log.d("debug","onCreate imageUri e:"+e.getMessage());
			imageUri = null;
		}
		// The ad view is looked up by the layout_ad id and gets one ad request per creation; the
		// pause, resume and destroy overrides below forward the activity lifecycle to it.
		adView = (AdView)findViewById(R.id.layout_ad);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
    }


	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	private LinearLayout.LayoutParams createParam(int width,int height){
		return new LinearLayout.LayoutParams( width, height);
	}

    //2倍解像度x1の画像倍率
	public static float setScaleSize(Context orgcontext){

		// Returns the screen width divided by the pixel width of the base drawable as decoded for
		// this density; e.g. a 1080-pixel screen and a 540-pixel decoded image give 2.0. As a side
		// effect it overwrites the static width with the screen width.
		Bitmap orgbitmap = BitmapFactory.decodeResource( orgcontext.getResources(), R.drawable.base );

		width = 0;

		WindowManager wm = (WindowManager) orgcontext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// Display.getSize exists only from API 13, so older releases fall back to getWidth.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			width = disp.getWidth();
		}else{
			Point size = new Point();
			disp.getSize(size);
			width = size.x;
		}
		// width is a float, so this is float division and keeps fractions such as 1.5.
		return width/ orgbitmap.getWidth();
	}

	/**
	 * Looks up each toolbar control, sets its text size to 20 times scale in sp, and attaches its
	 * touch listener; e.g. a scale of 2.0 gives 40sp text. It also fills the five navigation
	 * Button fields that the zoom listener restyles later.
	 */
	public void setTextSize(){
		TextView tempView;

		upbutton = (Button)findViewById(R.id.up_button);
		upbutton.setTextSize(scale*20);
		upbutton.setOnTouchListener(mUpButtonTouchListener);

		downbutton = (Button)findViewById(R.id.down_button);
		downbutton.setTextSize(scale*20);
		downbutton.setOnTouchListener(mDownButtonTouchListener);

		leftbutton = (Button)findViewById(R.id.left_button);
		leftbutton.setTextSize(scale*20);
		leftbutton.setOnTouchListener(mLeftButtonTouchListener);

		rightbutton = (Button)findViewById(R.id.right_button);
		rightbutton.setTextSize(scale*20);
		rightbutton.setOnTouchListener(mRightButtonTouchListener);

		expantionbutton = (Button)findViewById(R.id.expantion_button);
		expantionbutton.setTextSize(scale*20);
		expantionbutton.setOnTouchListener(mExpantionButtonTouchListener);

		tempView = (TextView)findViewById(R.id.textcolor_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mTextColorButtonTouchListener);

		tempView = (TextView)findViewById(R.id.textwidth_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mTextwidthButtonTouchListener);

		tempView = (TextView)findViewById(R.id.savefile_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mSaveButtonTouchListener);

		tempView = (TextView)findViewById(R.id.sendline_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mSendButtonTouchListener);

		tempView = (TextView)findViewById(R.id.backcolor_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mBackColorButtonTouchListener);

		tempView = (TextView)findViewById(R.id.listfile_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mListButtonTouchListener);

		tempView = (TextView)findViewById(R.id.clear_button);
		tempView.setTextSize(scale*20);
		tempView.setOnTouchListener(mClearButtonTouchListener);
	}

	/**
	 * Loads the image at orgUri. A square image exactly as wide as the screen goes straight to
	 * PaintView with its file path, while any other size, or an IOException, falls through to the
	 * crop request. E.g. with width 1080, a 1080x1080 image is used as is, but a 1080x720 one is
	 * recycled and sent to crop.
	 */
	public void setBitmapUri(Uri orgUri ){

		try{
			InputStream in = getContentResolver().openInputStream( orgUri );
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inMutable makes the decoder return a bitmap whose pixels can be changed after
			// loading.
			opts.inMutable = true;
			Bitmap bmp = BitmapFactory.decodeStream( in, null, opts );
	        in.close();
	        // Content that the decoder can't read leaves the canvas as it is.
	        if( bmp == null )	return;
	        if(DEBUG)	Log.d("debug","setBitmapUri S");

	        int bmpheight = bmp.getHeight();
	        int bmpwidth = bmp.getWidth();

	        // The int dimensions are widened to float for the comparison with width, so the match
	        // must be exact to the pixel.
	        if(bmpheight == bmpwidth && width == bmpwidth ){
		        if(DEBUG)	Log.d("debug","setBitmapUri Size OK!");

				//画像のフルパスを取得
				ContentResolver contentResolver = mContext.getContentResolver();
				String[] columns = { MediaStore.Images.Media.DATA };
				// This reads the MediaStore DATA column for the URI so the full file path can be
				// passed to PaintView along with the bitmap.
				// A provider with no row for the URI gives no path, so there is no file to share
				// until the next stroke is saved.
				Cursor cursor = contentResolver.query( orgUri, columns, null, null, null );
				String fullpath = null;
				if( cursor != null ){
					if( cursor.moveToFirst() )	fullpath = cursor.getString( 0 );
					cursor.close();
				}

		        // This two-argument setBitmap passes the file path, unlike the one-argument call
		        // for cropped results, which has none.
		        paintView.setBitmap( bmp,fullpath );
		        return;
	        }else{
	        	//サイズが合わないので切り抜き前にrecycle
	        	bmp.recycle();
	        }
	    }catch(IOException e){
	    	if(DEBUG)	Log.d("debug","REQUEST IOException:"+e.getMessage());
	    }
		if(DEBUG)	Log.d("debug","setBitmapUri Size NG!");

        // Reached on a size mismatch or an IOException. The request asks for a 1:1 crop scaled to
        // 240 by 240 and returned inline, which onActivityResult reads under REQUEST_CROP_PICK.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setData(orgUri);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP_PICK);
      }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Results other than RESULT_OK are ignored in both cases. A pick feeds its URI back into
		// setBitmapUri, which may start a crop that comes back here under REQUEST_CROP_PICK.
		switch(requestCode){
			case REQUEST_GET_CONTENT:
			if(resultCode == RESULT_OK){
				//画像のURIを取得
				Uri uri = data.getData();
				if(DEBUG)	Log.d("debug","onActivityResult uri:"+uri);

				setBitmapUri( uri );
			}
			break;
			case REQUEST_CROP_PICK:
			if(DEBUG)	Log.d("debug","REQUEST_CROP_PICK S resultCode:"+resultCode);
			if(resultCode == RESULT_OK){
				// The cropped image arrives in the "data" extra because the crop intent set
				// return-data to true.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				paintView.setBitmap( bitmap );
			}
			break;
		}
	}

    //ラインへ送るボタン
    OnTouchListener mSendButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v, MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	if(DEBUG)	Log.d( "debug","mSendButtonTouchListener S");

                // Starts the share sequence: spinner, worker thread, handler save, then the share
                // dialog.
                setWait();
            }
        	// Returning false leaves the event unconsumed, so the button's own pressed-state
        	// handling still runs; every listener in this class returns false.
        	return false;
        }
    };

	// 上
	OnTouchListener mUpButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{// 離して
				if(DEBUG)	Log.d( "debug","mUpButtonTouchListener S");
				// moveDisplay is called whether or not zoom mode is on; in this class the grey
				// arrow backgrounds set when zoom is off only change the look.
				paintView.moveDisplay( MOVE_UP );
			}
			return false;
		}
	};

	// 下
	OnTouchListener mDownButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{// 離して
				if(DEBUG)	Log.d( "debug","mDownButtonTouchListener S");
				paintView.moveDisplay( MOVE_DOWN );
			}
			return false;
		}
	};

	// 右
	OnTouchListener mRightButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{// 離して
				if(DEBUG)	Log.d( "debug","mRightButtonTouchListener S");
				paintView.moveDisplay( MOVE_RIGHT );
			}
			return false;
		}
	};

	// 左
	OnTouchListener mLeftButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{// 離して
				if(DEBUG)	Log.d( "debug","mLeftButtonTouchListener S");
				paintView.moveDisplay( MOVE_LEFT );
			}
			return false;
		}
	};

	//移動・拡大ボタン
	Button upbutton,downbutton
			,rightbutton,leftbutton,expantionbutton;
	//拡大ボタン
	OnTouchListener mExpantionButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{// 離したら

				if(DEBUG)	Log.d( "debug","mExpantionButtonTouchListener S");

				// Toggles zoom. Turning it off restores the plain zoom button and greys the four
				// arrows, and turning it on highlights the zoom button and gives the arrows the
				// normal background. The flag and PaintView change together, so the next tap flips
				// both back.
				if( nowExpantionModeFlg ){
					paintView.expantionMode(false);
					nowExpantionModeFlg = false;
					expantionbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button));
					expantionbutton.setText(R.string.expansion);
					upbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_glay));
					downbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_glay));
					leftbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_glay));
					rightbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_glay));
				}else{
					paintView.expantionMode(true);
					nowExpantionModeFlg = true;
					expantionbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_zoom));
					expantionbutton.setText(R.string.noexpansion);
					upbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button));
					downbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button));
					leftbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button));
					rightbutton.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button));
				}
			}
			return false;
		}
	};

	//ファイル一覧ボタン
    OnTouchListener mListButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v, MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	if(DEBUG)	Log.d( "debug","mListButtonTouchListener S");
                //アプリを呼び出す
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_GET_CONTENT);
            }
        	return false;
        }
    };

    //メニューを出す
    OnTouchListener mClearButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v,MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	createDialog();
       	   	}
        	return false;
        }
    };

    //保存ボタン
    OnTouchListener mSaveButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v,MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	// Called with true here and false in the share handler; this path ignores the
            	// returned file path, while the share path tests it for null.
            	paintView.saveToFile(true);
       	   	}
        	return false;
        }
    };

    //文字色ボタンイベント
    OnTouchListener mTextColorButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v,MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	colorDialog();
            }
        	return false;
        }
    };

    //背景色ボタンイベント
    OnTouchListener mBackColorButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v,MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP)
            {// 離して
            	backColorDialog();
            }
        	return false;
        }
    };

    // 線幅ボタンイベント
    OnTouchListener mTextwidthButtonTouchListener = new OnTouchListener()
    {
        public boolean onTouch(final View v,MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP )
            {// 離して
            	// strokeDialog truncates the current width to an int, so e.g. 3.7 shows as 3 and
            	// starts the slider at 3.
            	strokeDialog( paintView.getStrokeWidth() );
            }
        	return false;
        }
    };

    /**********************************************************
	ＳＮＳ共有用
	**********************************************************/
	// ラインへ送るボタンイベント
	OnTouchListener mSendLineButtonTouchListener = new OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_UP )
			{// 離して
				setWait();
			}
			return false;
		}
	};

	OnTouchListener mSendLineButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Pressing darkens the icon with a black filter at alpha 100 of 255; releasing clears
			// the filter, runs the share call and closes the share dialog.
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{// 押して
				ImageView button = (ImageView)v;
				button.setColorFilter(Color.argb(100,0,0,0));
			}
			if( event.getAction() == MotionEvent.ACTION_UP )
			{// 離したら

		        paintView.sendLine();

				ImageView button = (ImageView)v;
				button.setColorFilter(null);

		        mSnsDialog.dismiss();
			}
			return false;
		}
	};

	OnTouchListener mSendFacebookButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{// 押して
				ImageView button = (ImageView)v;
				button.setColorFilter(Color.argb(100,0,0,0));
			}
			if( event.getAction() == MotionEvent.ACTION_UP )
			{// 離したら

				paintView.shareFacebook();

				ImageView button = (ImageView)v;
				button.setColorFilter(null);

				mSnsDialog.dismiss();
			}
			return false;
		}
	};

	OnTouchListener mSendTwitterButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{// 押して
				ImageView button = (ImageView)v;
				button.setColorFilter(Color.argb(100,0,0,0));
			}
			if( event.getAction() == MotionEvent.ACTION_UP )
			{// 離したら

				paintView.sendTwitter();

				ImageView button = (ImageView)v;
				button.setColorFilter(null);

				mSnsDialog.dismiss();
			}
			return false;
		}
	};

/************************************************************/
    private void setWait(){
                  // The spinner is created and shown on the main thread before the worker starts;
                  // each call makes a new dialog and a new thread.
                  waitDialog = new ProgressDialog(this);
                  waitDialog.setMessage( mContext.getString(R.string.loading) );
                  waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                  waitDialog.show();
                  thread = new Thread(this);
                  thread.start();
    }

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views and dialogs.
	 */
	private Handler handler = new Handler()
	{
		// 別スレッドからのメッセージ受信
		public void handleMessage(Message msg)
		{

            // The save runs on the main thread, after the worker's pause has let the spinner
            // appear.
            String file = paintView.saveToFile( false );

            waitDialog.dismiss();
            waitDialog = null;

            // A null path shows the centred no-file toast and no share dialog; any path opens the
            // share dialog.
            if( file == null ){
                String filenotoast = mContext.getString(R.string.nofile);
                Toast ts = Toast.makeText(mContext, filenotoast, Toast.LENGTH_SHORT);
                ts.setGravity(Gravity.CENTER, 0, 0);
                ts.show();
            }else{
				snsDialog();
            }

		}
	};

    /**********************************************************
     * 文字色
     **********************************************************/
    //色選択ダイアログ
    public void colorDialog(){

        // Opens the picker starting from the current pen color; only its callback writes a color
        // back to PaintView.
        ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(
                this,new ColorPickerDialog.OnColorChangedListener() {
            public void colorChanged(int color) {
                paintView.setColor( color );
            }
        },paintView.getColor());
        //Dialogを表示
        mColorPickerDialog.show();
    }

    /**********************************************************
     * 背景色
     **********************************************************/
    //色選択ダイアログ
    public void backColorDialog(){

        // Same flow as colorDialog, but it reads and writes the background color.
        ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(
                this,new ColorPickerDialog.OnColorChangedListener() {
            public void colorChanged(int color) {
                paintView.setBackColor( color );
            }
        },paintView.getBackColor());
        //Dialogを表示
        mColorPickerDialog.show();
    }

    /**********************************************************
     * 線幅
     **********************************************************/
    //線幅ダイアログ
	public void strokeDialog(float nowsize ){
        // Inflates the seek layout into a new dialog each time, starting the label and slider at
        // the truncated current width. The slider range is 0 to 50, so a current width of 70 shows
        // 70 in the label but starts the bar at 50. The label updates live; PaintView changes only
        // when OK is pressed.
        if(DEBUG)	Log.d("debug","strokeDialog S width:"+width);
        LayoutInflater inflater = LayoutInflater.from(this);

        seekView = inflater.inflate(R.layout.seekdialog, (ViewGroup)findViewById(R.id.dialog_root));
        seekbar = (SeekBar)seekView.findViewById(R.id.seekbar);
        okButton = (Button)seekView.findViewById(R.id.ok_button);
        changeSize = (TextView)seekView.findViewById(R.id.strokesize);
        strokeSize = (int)nowsize;
        changeSize.setText( Integer.toString(strokeSize) );

        seekbar.setMax( 50 );
        seekbar.setProgress( (int)nowsize );
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if( DEBUG )	Log.d("debug","onProgressChanged progress:"+progress);
                changeSize.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            });

        okButton.setOnTouchListener(mOkButtonTouchListener);

        mStrokeDialog = new  AlertDialog.Builder(this)
        .setTitle( R.string.strolewidth_tittle )
        .setView(seekView)
        .create();

        // Sizes the dialog window to a square two thirds of the screen width; e.g. a width of 1080
        // gives 720 by 720.
        mStrokeDialog.getWindow().setLayout((int)width*2/3,(int)width*2/3);
        mStrokeDialog.show();
	}

	//ok押した時の動作
	OnTouchListener mOkButtonTouchListener = new OnTouchListener()
    {
		public boolean onTouch(final View v,MotionEvent event)
    	{
    		if( event.getAction() == MotionEvent.ACTION_UP)
    		{// 離して
    			// The null checks cover a tap before any stroke dialog was built; the slider
    			// value, 0 to 50, goes to setStrokeWidth as is.
    			if( seekbar != null ){
    	        	paintView.setStrokeWidth( seekbar.getProgress() );
    	        }
    			if( mStrokeDialog != null ){
    				mStrokeDialog.dismiss();
    			}
			}
			return false;
		}
    };

    /**********************************************************
     * SNSシェアのダイアログ
     **********************************************************/
	public void snsDialog(){
        if(DEBUG)	Log.d("debug","snsDialog S");
        LayoutInflater inflater = LayoutInflater.from(this);

        // Builds a new share dialog each time, with three image buttons whose listeners each share
        // and then dismiss mSnsDialog. That field is assigned below, before show, so it is set by
        // the time a button can be tapped.
        snsView = inflater.inflate(R.layout.snsdialog, (ViewGroup)findViewById(R.id.snsdialog_root));
		sendLineButton = ( ImageButton )snsView.findViewById(R.id.line_button);
		sendFacebookButton = ( ImageButton )snsView.findViewById(R.id.facebook_button);
		sendTwitterButton = ( ImageButton )snsView.findViewById(R.id.twitter_button);

		sendLineButton.setOnTouchListener(mSendLineButtonListener);
		sendFacebookButton.setOnTouchListener(mSendFacebookButtonListener);
		sendTwitterButton.setOnTouchListener(mSendTwitterButtonListener);

        mSnsDialog = new  AlertDialog.Builder(this)
        .setTitle( R.string.select_sns )
        .setView(snsView)
        .create();

        // Window sized like the stroke dialog, a square two thirds of the screen width.
        mSnsDialog.getWindow().setLayout((int)width*2/3,(int)width*2/3);
        mSnsDialog.show();
	}

    /**********************************************************
     * 画像削除とか
     **********************************************************/
    public void createDialog(){

        // Offers two actions as a list: the first row switches PaintView to the eraser through
        // setClearFlg, and the second clears all strokes.
        ArrayList<Item> itemList = new ArrayList<Item>();

        Item li = new Item();
        String eraseNoString = mContext.getString(R.string.eraser);
        li.setStringItem( eraseNoString );
        itemList.add(li);

        li = new Item();
        String clearNoString = mContext.getString(R.string.allclear);
        li.setStringItem( clearNoString );
        itemList.add(li);

		//CustomAdapterでListViewに表示する値と、そのレイアウトを制御する
		final CustomAdapter customAdapter = new CustomAdapter(
			getApplicationContext(), 0, itemList);

		ListView listView = new ListView(this);
        //CustomAdapterをListViewにセット
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {

                if(DEBUG)	Log.d("debug","position:"+position);
                if(DEBUG)	Log.d("debug","id:"+id);

                // ArrayAdapter reports each item's position as its id, so ids 0 and 1 follow the
                // order the items were added above.
                if( id == 0 ){ //消しゴム
                    paintView.setClearFlg();
                }
                if( id == 1 ){ //全消し
                    paintView.clearDrawList();
                }
                // clearDialog is assigned after this listener is set but before show, so it is set
                // before any row can be tapped.
                clearDialog.dismiss();

            		}
        });

        clearDialog = new  AlertDialog.Builder(this)
                .setTitle( R.string.cleardiarog )
                .setView(listView)
                .create();
        clearDialog.show();
    }

    //異なるスレッド
    @Override
    public void run()
    {
        try
    	{
    		// Posting after a short pause lets the main thread draw the spinner before the
    		// handler's save runs there. An interrupt only cuts the pause short, and the message
    		// is still sent.
    		Thread.sleep( 100 );
    	}
    	catch (InterruptedException e)
    	{
    	}
    	handler.sendEmptyMessage( 0 );
    }

    /**
     * 画像削除用のカスタムAdapter
     */
    public class CustomAdapter extends ArrayAdapter<Item>
    {

        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, List<Item> objects)
        {

            // The resource id 0 passed to the base class is never used, because getView inflates
            // custom_listview itself.
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            Item item = getItem(position);
            // Reuses a recycled row when the list offers one, otherwise inflates a new row; either
            // way the text is rebound for this position.
            if (null == v) {
                // 受け取ったビューがnullなら新しくビューを生成
                v = inflater.inflate(R.layout.custom_listview, null);
            }

            TextView stringTextView = (TextView) v.findViewById(R.id.string_item);
            stringTextView.setText(item.getStringItem());

            return v;
        }
    }

    public class Item
    {
        /**
         * Label shown by CustomAdapter for one row of the clear dialog.
         */
        private String stringItem;

        public void setStringItem(String stringItem)
        {
            this.stringItem = stringItem;
        }

        public String getStringItem()
        {
            return stringItem;
        }
    }

    // 色付き線の幅を指定可能な色選択ダイアログ
    class SelectColorWithStrokeWidthDialog implements ColorPickerWithStrokeWidthDialog.OnColorChangedListener {
        /**
         * Starting color and stroke width handed to the combined picker.
         */
        private final int DEFAULT_COLOR        = Color.BLACK;
        private final int DEFAULT_STROKE_WIDTH = 2;

        private ColorPickerWithStrokeWidthDialog mDialog;

        public SelectColorWithStrokeWidthDialog(Context context) {
            mDialog = new ColorPickerWithStrokeWidthDialog(context, this, DEFAULT_COLOR, DEFAULT_STROKE_WIDTH);
        }

        public void show() {
            mDialog.show();
        }

        @Override
        public void colorChanged(int color, int strokeWidth) {
            // The callback closes the picker; the chosen color and width are passed in but not
            // stored by this class.
            mDialog.dismiss();
        }
    }

}
