/*
 * Shows the passenger-drunk screen with two actions: opening DrunkennessCancelOrderActivity for a
 * no-fault cancellation, or showing a guarantee-service dialog. initView binds the views and sets
 * fonts and the title, and initClick attaches one shared listener that acts on the view id.
 * Confirming the dialog dismisses it and also removes this activity through MyActivityManager.
 */
package com.draratra.driver95128.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;

public class DrunkennessActivity extends BaseActivity {

	private TextView title_left;
	private TextView tv_security_title;
	private TextView tv_security_subtitle;
	private TextView title_center;
	private TextView tv_cancel_order;
	private TextView tv_guarantee_service;

	/**
	 * One listener serves the back button and both actions, choosing by view id; any other id is
	 * ignored.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left:
				MyActivityManager.getInstance().removeActivity(DrunkennessActivity.this);
				break;
			case R.id.tv_cancel_order:
				startActivity(new Intent(DrunkennessActivity.this, DrunkennessCancelOrderActivity.class));
				break;
			case R.id.tv_guarantee_service:
				showGuaranteeServiceDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setStatusBarTextColor(false);
		setContentView(R.layout.activity_drunkenness);
		title_left = findViewById(R.id.title_left);
		tv_security_title = findViewById(R.id.tv_security_title);
		// Both security texts use the application's middle font.
		tv_security_title.setTypeface(MyApplication.getInstance().font_middle);
		tv_security_subtitle = findViewById(R.id.tv_security_subtitle);
		tv_security_subtitle.setTypeface(MyApplication.getInstance().font_middle);
		title_center=findViewById(R.id.title_center);
		title_center.setText("乘客醉酒");
		tv_cancel_order = findViewById(R.id.tv_cancel_order);
		tv_guarantee_service = findViewById(R.id.tv_guarantee_service);

	}

	@Override
	protected void initClick() {
		title_left.setOnClickListener(onclick);
		tv_cancel_order.setOnClickListener(onclick);
		tv_guarantee_service.setOnClickListener(onclick);
	}

	/**
	 * Builds a centred dialog from dialog_drunkenness. Because it can't be cancelled by the back
	 * key or by touching outside, its confirm button is the only way to close it.
	 */
	private void showGuaranteeServiceDialog() {
		final Dialog guaranteeServiceDialog = new Dialog(this, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_drunkenness, null);
		Window dialogWindow = guaranteeServiceDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		guaranteeServiceDialog.setContentView(view);
		guaranteeServiceDialog.setCanceledOnTouchOutside(false);
		guaranteeServiceDialog.setCancelable(false);
		guaranteeServiceDialog.show();
		// The window attributes are read and set after show(), widening the dialog to full screen
		// width while keeping its height to its content.
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(params);
		TextView tv_confirm = guaranteeServiceDialog.findViewById(R.id.tv_confirm);
		tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guaranteeServiceDialog != null) {
					guaranteeServiceDialog.dismiss();
				}
				// Confirming closes the screen as well as the dialog, so the user returns to the
				// screen before it.
				MyActivityManager.getInstance().removeActivity(DrunkennessActivity.this);
			}
		});

	}

}
