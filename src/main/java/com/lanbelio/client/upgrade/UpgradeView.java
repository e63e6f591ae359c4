/*
 * Shows an upgrade prompt by inflating upgrade_pop_ui into itself on construction. showUi fills
 * the message from an UpgradeInnerBean and wires the cancel and upgrade buttons to an
 * OnUpgradeListener. The listener field is read at click time, so it may be set before or after
 * showUi.
 */
package com.lanbelio.client.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelio.client.R;

public class UpgradeView extends RelativeLayout {
	private View.OnTouchListener touchListener;

	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
		if (null != rootView) {
			rootView.setOnTouchListener(this.touchListener);
		}
	}

	private View rootView;
	private RelativeLayout cancelBtnL, upgradeBtnL;
	private View spiltV;
	private TextView upgradeMsg;
	private Activity aty;
	private Context context;

	public UpgradeView(Context context) {
		super(context);
		initView(context);
	}

	public UpgradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UpgradeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// With this as parent and attachment on, inflate returns this view, so rootView is the
		// UpgradeView itself and touch listeners land on it.
		rootView = LayoutInflater.from(context).inflate(R.layout.upgrade_pop_ui,
				this);
		cancelBtnL = (RelativeLayout) rootView.findViewById(R.id.cancelBtnL);
		upgradeBtnL = (RelativeLayout) rootView.findViewById(R.id.upgradeBtnL);
		spiltV = rootView.findViewById(R.id.spiltV);
		upgradeMsg = (TextView) rootView.findViewById(R.id.upgradeMsg);
	}

	public void showUi(UpgradeBean.UpgradeInnerBean bean) {
		String lastversion=bean.lastversion;
		String updateInfo=bean.updateInfo;
		// For lastversion 2.1 and updateInfo Fixes this shows two lines, the label with 2.1, then
		// Fixes; a null field prints as null.
		upgradeMsg.setText(
				"版本号：" + lastversion+ "\n" + updateInfo);
		// Type 1 makes the upgrade optional by showing the separator and cancel button; any other
		// value hides both, leaving only upgrade.
		if (1==bean.updatetype) {
			spiltV.setVisibility(View.VISIBLE);
			cancelBtnL.setVisibility(View.VISIBLE);
		} else {
			spiltV.setVisibility(View.GONE);
			cancelBtnL.setVisibility(View.GONE);
		}
		// Listeners are created on every showUi call and replace earlier ones.
		cancelBtnL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != upgradeListener) {
					upgradeListener.onCancel();
				}

			}
		});
		upgradeBtnL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != upgradeListener) {
					upgradeListener.onUpgrade();
				}

			}
		});   
	}

	public void focsUpgrade() {
		// The upgrade button stops reporting clicks until showUi is called again.
		upgradeBtnL.setOnClickListener(null);

	}

	private OnUpgradeListener upgradeListener;

	public void setUpgradeListener(OnUpgradeListener listener) {
		this.upgradeListener = listener;
	}

	public interface OnUpgradeListener {
		public void onCancel();

		public void onUpgrade();
	}

}
