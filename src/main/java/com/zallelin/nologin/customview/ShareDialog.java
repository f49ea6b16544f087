package com.zallelin.nologin.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.ShareTools;

import java.io.File;

public class ShareDialog extends Dialog implements View.OnClickListener, ShareTools.ShareListener{
	private Context context;
	private ShareTools shareTools;
	private shareFinishListener shFinishListener;
	/**
	 * Path handed to the QQ share and turned into a File for the WhatsApp and Email buttons, so
	 * setShotPath must be called before those buttons are pressed.
	 */
	private String shotPath;

	/**
	 * The listener is stored after initView and only read later from onClick; context must be an
	 * Activity because ShareSuccess casts it.
	 */
	public ShareDialog(Context context, int theme,shareFinishListener Listener) {
		super(context, theme);
		this.context = context;
		initView(context);
		this.shFinishListener = Listener;
	}

	private void initView(Context context) {
		shareTools = new ShareTools(context);
		shareTools.setShareListener(this);
		// Inflated with a null parent, so the XML root's own layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
		view.findViewById(R.id.button_share_cancel).setOnClickListener(this);
		view.findViewById(R.id.button_share_qq).setOnClickListener(this);
		view.findViewById(R.id.button_share_weibo).setOnClickListener(this);
		view.findViewById(R.id.button_share_wechat).setOnClickListener(this);
		view.findViewById(R.id.button_share_wechatcicle).setOnClickListener(this);
		view.findViewById(R.id.button_share_facebook).setOnClickListener(this);
		view.findViewById(R.id.button_share_twitter).setOnClickListener(this);
		view.findViewById(R.id.button_share_whatsApp).setOnClickListener(this);
		view.findViewById(R.id.button_share_Email).setOnClickListener(this);
		// Outside touches are ignored, leaving the cancel button as the way to report shareCancel.
		this.setCanceledOnTouchOutside(false);
		setContentView(view);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = ScreenUtils.getScreenWidth(context);
		params.height =ScreenUtils.getScreenHeight(context);
	}

	public void setShotPath(String shotPath) {
		this.shotPath = shotPath;
	}

    public void shareFile(File f) {  
        Uri uri = Uri.fromFile(f);
        Log.d("share", "uri:" + uri);
        Intent it = new Intent();  
        it.setAction(Intent.ACTION_SEND);  
        it.putExtra(Intent.EXTRA_STREAM, uri);   
        it.setType("image/*");  
        context.startActivity(Intent.createChooser(it,"分享到"));
    }
	
	/**
	 * Chooses between shareCSV and shareFile for the WhatsApp and Email buttons; false by default,
	 * so the file is sent as an image.
	 */
	boolean isCsvShare=false;
	public void shareCSV(File f) {
		Uri uri = Uri.fromFile(f);
		Log.d("share", "uri:" + uri);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType(getMimeType(f.getAbsolutePath()));
		context.startActivity(Intent.createChooser(it, "分享到"));
	}

	public static String getMimeType(String fileUrl) {
		String type = "*/*";
		if (fileUrl == null) {
			return type;
		}
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
			retr.setDataSource(fileUrl);
			type = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		} catch (RuntimeException e) {

		} finally {
			try {
				retr.release();
			} catch (Exception ignored) {
			}
		}
		return type;
	}	
	
	public void setCsvShare(boolean isShare) {
		this.isCsvShare=isShare;
	}
	@Override
	public void onClick(View v) {
		// ShareTools buttons dismiss the dialog, while WhatsApp and Email open a chooser and leave
		// it showing; the success report after the switch is issued as soon as the share is
		// launched, not when the target app finishes.
		switch (v.getId()) {
		case R.id.button_share_qq:
			// Only this ShareTools call receives shotPath; the trailing 0 is passed through
			// unchanged.
			shareTools.QzoneShare("HEART RATE",shotPath,0);
			dismiss();
			break;
		case R.id.button_share_weibo:
			shareTools.SinaWeiboShare("HEART RATE");
			dismiss();
			break;
		case R.id.button_share_wechat:
			shareTools.WechartShare("HEART RATE");
			dismiss();
			break;
		case R.id.button_share_wechatcicle:
			shareTools.WechartCicleShare("HEART RATE");
			dismiss();
			break;
		case R.id.button_share_facebook:
			shareTools.FacebookShare();
			dismiss();
			break;
		case R.id.button_share_twitter:
			shareTools.TwitterShare();
			dismiss();
			break;
		case R.id.button_share_whatsApp:
			File f = new File(shotPath);
			if(isCsvShare){
				shareCSV(f);
			}else{
				shareFile(f);
			}
			break;
		case R.id.button_share_Email:
			File f1 = new File(shotPath);
			if(isCsvShare){
				shareCSV(f1);
			}else{
				shareFile(f1);
			}
			break;
		case R.id.button_share_cancel:
			dismiss();
			shFinishListener.shareCancel();
			return;
		default:
			return;
		}
		// Runs after every share click; cancel reports shareCancel and returns above.
		shFinishListener.shareSuccess();
	}

	/**
	 * Posting through runOnUiThread lets this callback arrive on any thread; the cast requires the
	 * constructor's context to be an Activity.
	 */
	@Override
	public void ShareSuccess(String ShareType, String NetworkType) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "share successful", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void ShareFailed() {
		// Failures are only logged, with no message shown and no finish listener call.
		Log.e("ShareFailed", "abc");
	}
 
	/**
	 * Lets the dialog's owner learn how a button press ended: shareSuccess after any share button,
	 * shareCancel after the cancel button.
	 */
	public interface shareFinishListener {
		public void shareSuccess();

		public void shareCancel();
	}

}
