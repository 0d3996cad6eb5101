/*
 * Shows at most one custom modal dialog at a time and reports its buttons to a caller's Handler.
 * show starts a shared HandlerThread when needed and posts a step to its looper. That step
 * dismisses the previous dialog, builds a new MDialog and shows it; steps posted to one looper run
 * in posting order. The static mDialog, dialogThread and mutex are shared by all callers. clear
 * posts a dismiss and quits the looper, after which the next show starts a new thread.
 */
package com.cytelio.app.android.sys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.utils.DisplayUtil;

import java.util.concurrent.Semaphore;

/**
 * 自定义dialog
 */
public class SysDialog {

	/**
	 * Fair single-permit lock held while the current dialog is swapped, so only one show step
	 * replaces mDialog at a time. It is released in a finally block so a failing step does not
	 * keep it.
	 */
	private static final Semaphore mutex = new Semaphore(1, true);
	/**
	 * The dialog currently or last shown; the button listeners dismiss this instance.
	 */
	private static MDialog mDialog;
	/**
	 * Thread whose looper builds and shows the dialogs; null until the first show and again after
	 * clear.
	 */
	private static HandlerThread dialogThread = null;

	/**
	 * Message.what values sent to the caller's Handler: 100 for the confirm button, 101 for the
	 * cancel button, and 102 when a cancelable dialog is cancelled by back or an outside touch.
	 */
	public static final int DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK = 100;
	public static final int DIALOG_CALLBACK_HANDLER_WHAT_CANCELCLICK = 101;
	public static final int DIALOG_CALLBACK_HANDLER_WHAT_CANCEL = 102;

	/**
	 * @param ctx
	 *            应用程序上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param okTxt
	 *            确定按钮文本
	 * @param cancelTxt
	 *            取消按钮文本
	 * @param canCancel
	 *            是否可以取消 false 不可以取消 true 可以取消
	 * @param handler
	 *            回调用的handler,即：handler.handleMessage(Message msg);
	 *            msg message对象中的what分别为 DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK
	 *            确定按钮回调 DIALOG_CALLBACK_HANDLER_WHAT_CANCELCLICK
	 *            取消按钮回调 DIALOG_CALLBACK_HANDLER_WHAT_CANCEL 取消回调
	 */
	public static void show(final Context ctx, final String title,
			final String content, final String okTxt, final String cancelTxt,
			final boolean canCancel, final Handler handler) {

		// A null or finished thread is replaced with a new one, named with the current time in
		// milliseconds.
		if (dialogThread == null || !dialogThread.isAlive()) {
			dialogThread = new HandlerThread("sysDialog-"
					+ System.currentTimeMillis());
			dialogThread.start();
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mutex.acquire();
					// Dismissing the previous dialog first keeps one on screen, so a second show
					// without a click in between replaces the first.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// MDialog builds its views only in onCreate, which runs when show is called
					// below.
					mDialog = new MDialog(ctx, title, content, okTxt,
							cancelTxt, handler);
					mDialog.setTitle(null);
					mDialog.setCancelable(canCancel);
					// The cancel listener is attached only to cancelable dialogs. The buttons call
					// dismiss, which does not trigger it, so a button press yields one message,
					// not two.
					if (canCancel) {
						mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								Message msg = handler.obtainMessage();
								msg.what = DIALOG_CALLBACK_HANDLER_WHAT_CANCEL;
								handler.sendMessage(msg);
							}
						});
					}
					mDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					mutex.release();
				}
			}
		};
		// A new Handler bound to the dialog thread's looper is made on each call; posting to it
		// moves the step off the caller's thread.
		Handler h = new Handler(dialogThread.getLooper());
		h.post(r);
	}

	/**
	 * 对话框中按钮的状态
	 * @return
	 */
	private static StateListDrawable buildBtnBg() {

		Drawable normal = new ColorDrawable(Color.TRANSPARENT);
		Drawable selected = new ColorDrawable(
				Color.parseColor("#33b5e5"));
		Drawable pressed = new ColorDrawable(
				Color.parseColor("#33b5e5"));

		StateListDrawable bg = new StateListDrawable();

		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_selected }, selected);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);

		return bg;
	}

	/**
	 * Dismisses the dialog on its own thread, then quits the looper there; show steps queued
	 * before it run first. The next show starts a fresh thread.
	 */
	public static void clear() {
		try{
		if (dialogThread != null) {
			final Looper looper = dialogThread.getLooper();
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					looper.quit();
				}
			});
			dialogThread = null;
		}
		}catch(Exception ex){
			SystemLog.error("SysDialog", "clear", ex.getMessage());
			ex.printStackTrace();
		}
	}

	private static class MDialog extends Dialog {

		private String title = null;
		private String content = null;
		private String okText = null;
		private String cancelText = null;
		private Handler mHandler = null;
		private Context ctx;

		public MDialog(Context context, String title, String content,
				String okTxt, String cancelTxt, Handler handler) {

			super(context);
			ctx = context;
			this.title = title;
			this.content = content;
			this.okText = okTxt;
			this.cancelText = cancelTxt;
			this.mHandler = handler;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.parseColor("#fbfbfb"));
			layout.setGravity(Gravity.CENTER);
			// ctx must be an Activity or this cast throws. The minimum width is 80% of the display
			// width, e.g. 864 px on a screen 1080 px wide.
			layout.setMinimumWidth((int) (((Activity) ctx).getWindowManager()
					.getDefaultDisplay().getWidth() * 0.8));
			int padding = DisplayUtil.dip2px(ctx, 22f);
			int paddingBottom = DisplayUtil.dip2px(ctx, 18f);
			layout.setPadding(padding, padding, padding, paddingBottom);
			// The title view is added only for a non-empty title, so without one the content text
			// is the first row.
			if (!TextUtils.isEmpty(title)) {

				TextView tvTitle = new TextView(ctx);
				tvTitle.setTextColor(ctx.getResources().getColor(R.color.black));
				tvTitle.setTextSize(20f);
				tvTitle.setText(title);
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tlp.bottomMargin = 15;
				layout.addView(tvTitle, tlp);
			}

			TextView tvContent = new TextView(ctx);
			tvContent.setTextColor(Color.parseColor("#666666"));
			tvContent.setTextSize(18f);
			// Content is treated as HTML, so tags in it render as formatting rather than as text.
			tvContent.setText(Html.fromHtml(content));
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			clp.bottomMargin = 15;
			layout.addView(tvContent, clp);

			LinearLayout llBtns = new LinearLayout(ctx);
			llBtns.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(llBtns, blp);

			// The cancel button appears only with non-empty cancel text. Both buttons have weight
			// 1, so the row splits evenly after the cancel button's 15 px right margin.
			if (!TextUtils.isEmpty(cancelText)) {
				Button btnCancel = new Button(ctx);
				btnCancel.setTextColor(Color.parseColor("#ffffff"));
				btnCancel.setTextSize(18f);
				btnCancel.setText(cancelText);
				btnCancel.setOnClickListener(cancelClick);
				btnCancel
						.setBackgroundResource(R.mipmap.dialog_btn_blue_small);

				LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1);
				kp.setMargins(0, 0, 15, 0);
				llBtns.addView(btnCancel, kp);
			}

			// 多个按钮时，确定用小的
			Button btnOk = new Button(ctx);
			btnOk.setTextColor(Color.parseColor("#ffffff"));
			btnOk.setTextSize(18f);

			btnOk.setText(okText);
			btnOk.setOnClickListener(okClick);
			// A lone confirm button gets the wide background, and one next to cancel gets the
			// narrow one.
			if (TextUtils.isEmpty(cancelText)) {
				btnOk.setBackgroundResource(R.mipmap.dialog_btn_blue_big);
			} else {
				btnOk.setBackgroundResource(R.mipmap.dialog_btn_blue_small);
			}
			LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			llBtns.addView(btnOk, olp);

			// Window features must be requested before content is set, so this call precedes
			// setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(layout);

		}

		private View.OnClickListener okClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is sent before the dialog closes. Dismissing goes through the static
				// mDialog, which closes whichever dialog SysDialog currently holds.
				Message msg = mHandler.obtainMessage();
				msg.what = DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK;
				mHandler.sendMessage(msg);
				mDialog.dismiss();
			}
		};

		private View.OnClickListener cancelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same order as the confirm button: notify the caller with 101, then dismiss,
				// which does not fire the cancel listener.
				Message msg = mHandler.obtainMessage();
				msg.what = DIALOG_CALLBACK_HANDLER_WHAT_CANCELCLICK;
				mHandler.sendMessage(msg);
				mDialog.dismiss();
			}
		};

		private OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}

				return false;
			}
		};

	}
}
