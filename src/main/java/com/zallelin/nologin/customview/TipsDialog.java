/*
 * Builds themed dialogs from a layout resource, varying window gravity, width, height and
 * animation per factory. Each static factory uses the themed constructor and sets the content view
 * before touching the window. Callers show and dismiss the returned dialog themselves.
 */
package com.zallelin.nologin.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;

/**
 * Factory-built dialogs styled by R.style themes; each factory returns a new instance without
 * keeping it.
 */
public class TipsDialog extends Dialog {
	private LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * This constructor keeps context but leaves the inflater untouched; the themed one does
	 * the reverse.
	 */
	public TipsDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TipsDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		
	}

	/**
	 * Bottom-anchored dialog whose width follows WindowManager.LayoutParams rules: pixels, or
	 * MATCH_PARENT or WRAP_CONTENT.
	 */
	public static TipsDialog creatTipsDialog(Context context, String message,
			int width, int resLayout) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.tipsDialog_style);
		tipsDialog.setContentView(resLayout);
		tipsDialog.getWindow().setGravity(Gravity.BOTTOM);
		tipsDialog.getWindow().getAttributes().width = width;
		return tipsDialog;
	}
	
	/**
	 * Like the bottom factory, but gravity and window animation style come from the caller, so the
	 * dialog can be anchored at top, center or bottom with any animation resource.
	 */
	public static TipsDialog creatTipsDialog(Context context, int width, int resLayout, int gravity, int resStyle) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.tipsDialog_style);
		tipsDialog.setContentView(resLayout);
		Window dialogWindow =  tipsDialog.getWindow();
		dialogWindow.setWindowAnimations(resStyle);
		dialogWindow.setGravity(gravity);
		tipsDialog.getWindow().getAttributes().width = width;
		return tipsDialog;
	}

	/**
	 * Centered dialog using the shared animation and stretched to the full screen width; the
	 * modified attributes are written back through setAttributes.
	 */
	public static TipsDialog creatTipsDialog(Context context, int resLayout) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.tipsDialog_style);
		tipsDialog.setContentView(resLayout);
		Window dialogWindow = tipsDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animstyle);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context);
		tipsDialog.getWindow().setAttributes(lp);
		return tipsDialog;
	}
	
	/**
	 * Identical to the centered factory except for the dateDialog_style theme.
	 */
	public static TipsDialog creatDateDialog(Context context, int resLayout) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.dateDialog_style);
		tipsDialog.setContentView(resLayout);
		Window dialogWindow = tipsDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animstyle);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context);
		tipsDialog.getWindow().setAttributes(lp);
		return tipsDialog;
	}

	/**
	 * Full-width sheet anchored to the bottom edge with the shared animation; WheelDialog builds
	 * its picker on this factory.
	 */
	public static TipsDialog creatBottomDialog(Context context, int resLayout) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.tipsDialog_style);
		tipsDialog.setContentView(resLayout);
		Window dialogWindow = tipsDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animstyle);
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(context);
		tipsDialog.getWindow().setAttributes(lp);
		return tipsDialog;
	}

	/**
	 * Centered dialog with a caller-chosen width and height, both in window units: pixels,
	 * MATCH_PARENT or WRAP_CONTENT. Note the argument order is width, layout, then height. No
	 * animation style is set here.
	 */
	public static TipsDialog creatfullDialog(Context context, int width, int resLayout, int height) {
		TipsDialog tipsDialog = new TipsDialog(context, R.style.tipsDialog_style);
		tipsDialog.setContentView(resLayout);
		Window dialogWindow = tipsDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		return tipsDialog;
	}
}
