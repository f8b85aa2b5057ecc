/*
 * Shows a full-screen splash image from the app's assets in a dialog for a set time, then runs a
 * completion callback once. Callers configure the single shared instance with setActivity and
 * setLogo before calling showLogo. showLogo picks the landscape or portrait asset from the current
 * orientation, then either starts a timer or, when no image loads, completes at once. Once the
 * logo has finished or been skipped, the isShow flag turns showLogo and hideLogo into no-ops, and
 * hideLogo can end the display early.
 */
package com.fennolor.sdk.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.InputStream;

public class Logo {
	private static Logo instance = null;
	/**
	 * Display time in milliseconds given to postDelayed; zero means no image is shown, because
	 * setImage requires time > 0.
	 */
	private int time = 0;
	private int bkColor = 0xFFFFFFFF;
	private String file = null;              //图片文件
	private String fileLandscape = null;              //图片文件
	private String filePortrait = null;              //图片文件
	/**
	 * Set true once the logo has completed or been skipped; from then on the instance will not
	 * show the logo again.
	 */
	private boolean isShow = false;			//logo是否显示过
	
	private Dialog dlgLogo = null;           //show logo dialog
	private Handler handler = null;
    private Activity activity = null;
    private CompleteCallBack callBack = null;
	
	private final static String TAG = Logo.class.getCanonicalName();
	
	private Logo(){
	}
	
	public static Logo getInstance(){
		if(instance == null){
			instance = new Logo();
		}
		return instance;
	}
	
	/**
	 * Returns true only when an asset stream opened and the dialog was shown. It returns false
	 * when time is 0, activity is null, the orientation is neither landscape nor portrait, the
	 * file for that orientation is null, or opening the asset throws.
	 */
	private boolean setImage(){
		InputStream in= null;
		try{
			if( time >0 && activity!=null ){
				int orientation = activity.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if( fileLandscape != null ){
						in = activity.getAssets().open( fileLandscape );
					}
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if( filePortrait!=null ){
						in = activity.getAssets().open( filePortrait );
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if( in!=null ){
			BitmapDrawable bitmap = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in));
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageView iv = new ImageView(activity);
			iv.setBackgroundColor( bkColor );
			iv.setImageDrawable(bitmap);
			iv.setScaleType(ScaleType.FIT_CENTER);
			dlgLogo = new Dialog( activity );
			dlgLogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgLogo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dlgLogo.setContentView( iv, new LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT ) );
			// Not cancelable, so the back key cannot close it; only the timer or hideLogo dismiss
			// it.
			dlgLogo.setCancelable( false );
			dlgLogo.getWindow().setBackgroundDrawableResource(android.R.color.transparent);    //透明
			dlgLogo.getWindow().setLayout(   //设置宽，高 （与xml中的配置等同）
		               LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT  );
			dlgLogo.show();
			return true;
		}else{
			return false;
		}
	}
	
	public void setActivity( Activity a ){
		this.activity = a;
	}
			
	public void setLogo(String fileLandscape,String filePortrait,int time, int bkColor ){
		this.filePortrait = filePortrait;
		this.fileLandscape = fileLandscape;
		// Negative times are clamped, e.g. setLogo(a, b, -5, c) stores 0, which disables the logo.
		this.time = time<=0?0:time;
		this.bkColor = bkColor;
	}
	
	//隐藏logo
	public void hideLogo(){
    	// After an early hide the pending timer still runs, but it finds callBack and dlgLogo
    	// already null, so it neither completes nor dismisses twice.
    	if( isShow ){
    		Log.e(TAG,"logo image is closed!");
    		return ;
    	}
    	if( dlgLogo!=null ){
	    	dlgLogo.dismiss();
	    	dlgLogo = null ;
    	}
    	if( callBack!=null ){
    		callBack.onComplete();
    		callBack = null;
    	}
		isShow = true;
    }
    
    //显示logo
    public void showLogo(CompleteCallBack callBack){
    	if( isShow ){
    		return ;
    	}
    	this.callBack = callBack;
    	// A non-null handler means a display is already running; a second showLogo then only
    	// replaces the callback, so only the latest one is run.
    	if( handler==null ){
    		LogUtil.i( TAG,"show logo, file = "+file+", time = "+time );
    		if(( setImage() )){
		    	handler = new Handler();
		    	//开始定时
		        Runnable runnable= new Runnable(){
					@Override
					public void run() {
						LogUtil.i( TAG,"show logo time over!" );
						// The delayed runnable runs on the handler's thread; runOnUiThread moves
						// the dismiss and callback onto the activity's UI thread.
						activity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								if( Logo.this.callBack!=null ){
						    		Logo.this.callBack.onComplete();
						    		Logo.this.callBack = null;
						    	}
						    	if( dlgLogo!=null ){
							    	dlgLogo.dismiss();
							    	dlgLogo = null;
						    	}
						    	handler = null;
								isShow = true;
							}
						});
					}
	 	        };  
	 	        handler.postDelayed(runnable, time);
		        LogUtil.i( TAG,"begin show logo"+(handler!=null?"":(", create timer failed!, "+(handler!=null?false:true)+","+false)));
		    }else{
		    	LogUtil.i( TAG,"no logo image or load image failded!" );
		    	// When no image can be shown, the callback runs at once so the caller is not left
		    	// waiting.
		    	if( this.callBack != null ){
		    		this.callBack.onComplete();
		    	}else{
		    		LogUtil.e( TAG,"logo callback not exit!!" );
		    	}
		        isShow = true;
		    	this.callBack = null;
		    }
    	}
    	return ;
    }
    
    public static interface CompleteCallBack{
    	public void onComplete();
    }

}
