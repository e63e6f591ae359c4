/*
 * A confirmation dialog with up to four buttons (yes, no, cancel, keep) and an optional title and
 * message. Callers store text and click callbacks through the setters and then show the dialog.
 * onCreate binds the views, copies the stored strings into them and hides each element whose text
 * is empty, then wires the clicks. The strings are read only in onCreate, so setters called after
 * the first show do not change what is on screen. Each button runs its callback, if one is set,
 * and then dismisses the dialog.
 */
package com.lanbelio.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;

public class HintDialog extends Dialog {
	/**
	 * Bound in initView. yes and no share a row with the yn_device divider, while bt_cancel and
	 * bt_keep sit inside the cancel and keep containers, and it is those containers that get
	 * hidden.
	 */
	private Button yes, no, bt_cancel, bt_keep;
	private TextView titleTv , messageTv;
	private View yn_device;
	private LinearLayout cancel, keep;
	private String titleStr, messageStr, yesStr, noStr, cancelStr, keepStr;
	private OnYesOnclickListener yesOnclickListener;
	private OnNoOnclickListener noOnclickListener;
	private OnCancelOnclickListener cancelOnclickListener;
	private OnKeepOnclickListener keepOnclickListener;

	public HintDialog(Context context) {
		super(context, R.style.TransDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hint);
		// Tapping outside does not close the dialog, so a button or the back key has to end it.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // Hides the navigation bar for this window; the immersive flag keeps ordinary touches from
        // bringing it back.
        localLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(localLayoutParams);
		 
		// initView must run first, because initData and initEvent dereference the views it looks
		// up.
		initView();
		initData();
		initEvent();

	}
	
	private void initEvent() {
		yes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
				// The callback runs before the dialog is dismissed, so it runs while the dialog is
				// still showing; with a null listener the tap only closes the dialog.
				dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				if (noOnclickListener != null) {
					noOnclickListener.onNoClick();
				}
				dismiss();
			}

		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				if (cancelOnclickListener != null) {
					cancelOnclickListener.onCancelClick();
				}
				dismiss();
			}
		});

		bt_keep.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				if (keepOnclickListener != null) {
					keepOnclickListener.onKeepClick();
				}
				dismiss();
			}

		});

	}

	
	private void initData() {
		// 如果用户自定义了title和message
		if (!TextUtils.isEmpty(titleStr)) {
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(titleStr);
		} else {
			titleTv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(messageStr)) {
			messageTv.setVisibility(View.VISIBLE);
			messageTv.setText(messageStr);
		} else {
			messageTv.setVisibility(View.GONE);
		}
		// 如果设置按钮的文字
		if (!TextUtils.isEmpty(yesStr)) {
			yes.setVisibility(View.VISIBLE);
			yes.setText(yesStr);
		} else {
			yes.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(noStr)) {
			no.setVisibility(View.VISIBLE);
			no.setText(noStr);
		} else {
			no.setVisibility(View.GONE);
		}
		// The divider shows only when both yes and no have text. For example, yes set to "OK" with
		// no unset gives a single button and no divider.
		if (!TextUtils.isEmpty(yesStr) && !TextUtils.isEmpty(noStr)) {
			yn_device.setVisibility(View.VISIBLE);
		} else {
			yn_device.setVisibility(View.GONE);
		}

		// Visibility is set on the container rather than the button, so the button's whole row
		// disappears.
		if (!TextUtils.isEmpty(cancelStr)) {
			cancel.setVisibility(View.VISIBLE);
			bt_cancel.setText(cancelStr);
		} else {
			cancel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(keepStr)) {
			keep.setVisibility(View.VISIBLE);
			bt_keep.setText(keepStr);
		} else {
			keep.setVisibility(View.GONE);
		}
	}

	
	private void initView() {
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);
		yn_device = findViewById(R.id.yn_device);
		titleTv = (TextView) findViewById(R.id.title);
		messageTv = (TextView) findViewById(R.id.message);
		cancel=(LinearLayout) findViewById(R.id.cancel);
		keep=(LinearLayout) findViewById(R.id.keep);
		bt_cancel=(Button) findViewById(R.id.bt_cancel);
		bt_keep=(Button) findViewById(R.id.bt_keep);
	}

	/**
	 * Overloads Dialog.setTitle with a String parameter and only stores the text for initData; it
	 * never sets the window title.
	 */
	public void setTitle(String title) {
		this.titleStr = title;
	}

	public void setMessage(String message) {
		this.messageStr = message;
	}

	/**
	 * An empty str leaves any earlier label in place, but the listener is always replaced, even
	 * with null.
	 */
	public void setYesOnclickListener(String str, OnYesOnclickListener onYesOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	public void setNoOnclickListener(String str, OnNoOnclickListener onNoOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			noStr = str;
		}
		this.noOnclickListener = onNoOnclickListener;
	}
	public void setCancelOnclickListener(String str, OnCancelOnclickListener onCancelOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			cancelStr = str;
		}
		this.cancelOnclickListener = onCancelOnclickListener;
	}
	
	public void setKeepOnclickListener(String str, OnKeepOnclickListener onKeepOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			keepStr = str;
		}
		this.keepOnclickListener = onKeepOnclickListener;
	}

	public interface OnYesOnclickListener {
		public void onYesClick();
	}
	public interface OnNoOnclickListener {
		public void onNoClick();
	}
	public interface OnCancelOnclickListener {
		public void onCancelClick();
	}
	public interface OnKeepOnclickListener {
		public void onKeepClick();
	}

	}
