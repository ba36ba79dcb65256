/*
 * Custom dialog with a title, either a text message or a caller-supplied content view, and up to
 * two buttons, which shows itself as soon as it is constructed. Both constructors inflate the same
 * layout, pick which of cancel and ok are visible from a button mode, attach one shared click
 * listener to both buttons, and size the window to half the screen width when width is at least
 * height, or 80% when it is taller than wide. The setters let callers change title, message and
 * button text after construction.
 */
package com.SELMETO.MediaPlus2.softwareupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

public class DialogView extends Dialog {
	private Button cancel;
	private Button ok;
	private TextView dialogTitle;
	private TextView dialogInfo;
	/**
	 * Screen size in pixels, filled by getDensity just before the window width is computed.
	 */
	private int width;
	private int height;

	/**单文本条目*/
	public DialogView(Context context, View.OnClickListener clickListener,
			int buttonModel, int title, int info) {
		// Touching outside does not close the dialog, so it ends through a button handler, the
		// back key or code.
		super(context, R.style.MyDialog);
		setCanceledOnTouchOutside(false);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		LinearLayout dialogview = (LinearLayout) view
				.findViewById(R.id.dialog_view);
		// The custom content container is hidden in this text-only form, leaving title, info text
		// and buttons.
		dialogview.setVisibility(View.GONE);

		dialogTitle = (TextView) view.findViewById(android.support.v4.R.id.title);
		dialogTitle.setText(title);
		dialogInfo = (TextView) view.findViewById(android.support.v4.R.id.info);
		dialogInfo.setText(info);

		// Button mode: 0 hides both, 1 shows both, 2 shows only ok, 3 shows only cancel, and any
		// other value hides both.
		cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
		ok = (Button) view.findViewById(R.id.dialog_button_ok);

		//判断按钮类型
		switch (buttonModel) {
		case 0:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			break;
		case 1:
			cancel.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			break;
		case 2:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.VISIBLE);
			break;
		case 3:
			cancel.setVisibility(View.VISIBLE);
			ok.setVisibility(View.GONE);
			break;

		default:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			break;
		}
		
		// One listener serves both buttons, so it has to tell them apart by view id,
		// dialog_button_cancel or dialog_button_ok.
		cancel.setOnClickListener(clickListener);
		ok.setOnClickListener(clickListener);

		setContentView(view);

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		//获得分辨率宽高
		getDensity(context);
		// Multiplying before dividing keeps integer precision. Example: a 1080x1920 portrait
		// screen gives 1080*8/10 = 864 px; a 1920x1080 landscape screen gives 1920*5/10 = 960 px.
		if(width>=height){
			wl.width = width*5/10;
		}else{
			wl.width = width*8/10;
		}
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

		// The dialog appears at once, so callers never call show; setters called after
		// construction change a dialog that is already on screen.
		this.show();
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param clickListener
	 *            监听
	 * @param view
	 *            添加的view操作
	 * @param buttonModel
	 *            按钮类型
	 * @param title
	 *            标题
	 */
	public DialogView(Context context, View.OnClickListener clickListener,
			View view, int buttonModel, int title) {
		super(context, R.style.MyDialog);
		setCanceledOnTouchOutside(false);
		View window = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		LinearLayout dialogview = (LinearLayout) window
				.findViewById(R.id.dialog_view);
		// The supplied view goes into the content container and the info text is hidden; the view
		// must not already have a parent, or addView throws.
		dialogview.addView(view);

		dialogTitle = (TextView) window.findViewById(android.support.v4.R.id.title);
		dialogTitle.setText(title);
		dialogInfo = (TextView) window.findViewById(android.support.v4.R.id.info);
		dialogInfo.setVisibility(View.GONE);

		cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
		ok = (Button) window.findViewById(R.id.dialog_button_ok);

		//判断按钮类型
		switch (buttonModel) {
		case 0:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			break;
		case 1:
			cancel.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			break;
		case 2:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.VISIBLE);
			break;
		case 3:
			cancel.setVisibility(View.VISIBLE);
			ok.setVisibility(View.GONE);
			break;

		default:
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			break;
		}
		
		cancel.setOnClickListener(clickListener);
		ok.setOnClickListener(clickListener);
		
		setContentView(window);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();

		//获得分辨率宽高
		getDensity(context);
		if(width>=height){
			wl.width = width*5/10;
		}else{
			wl.width = width*8/10;
		}
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(wl);
		this.show();
	}
	
	/** 获得屏幕分辨率*/
	private void getDensity(Context context){
		Resources res = context.getResources();
		DisplayMetrics density = res.getDisplayMetrics();
		width = density.widthPixels;
		height = density.heightPixels;
	}
	
	/**
	 * Overrides Dialog.setTitle so a resource-id title goes to the layout's own title view rather
	 * than the window title.
	 */
	@Override
	public void setTitle(int id) {
		if(dialogTitle!=null){
			dialogTitle.setText(id);
		}
	}

	/** 设置信息*/
	public void setInfo(int id) {
		if (dialogInfo != null) {
			dialogInfo.setText(id);
		}
	}
	
	/** 设置标题文字*/
	public void setTitle(String title) {
		if(dialogTitle!=null){
			dialogTitle.setText(title);
		}
	}

	/** 设置信息*/
	public void setInfo(String info) {
		if (dialogInfo != null) {
			dialogInfo.setText(info);
		}
	}

	/** 设置取消按钮文字*/
	public void setCancelString(int id) {
		if (cancel != null) {
			cancel.setText(id);
		}
	}

	/** 设置确定按钮文字*/
	public void setOkString(int id) {
		if (ok != null) {
			ok.setText(id);
		}
	}

	/** 设置取消按钮文字*/
	public void setCancelString(String text) {
		if (cancel != null) {
			cancel.setText(text);
		}
	}

	/** 设置确定按钮文字*/
	public void setOkString(String text) {
		if (ok != null) {
			ok.setText(text);
		}
	}

}
