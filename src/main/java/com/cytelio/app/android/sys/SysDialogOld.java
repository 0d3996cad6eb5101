/*
 * Shows at most one flat-styled modal dialog with divider lines and reports its buttons to a
 * caller's Handler. show starts a shared HandlerThread when needed and posts a step to its looper.
 * That step dismisses any previous dialog, builds a new MDialog and shows it; steps posted to one
 * looper run in posting order. The static mDialog, dialogThread and mutex are shared across
 * callers. clear posts a dismiss and then quits the looper, so the next show starts a new thread.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelio.app.android.log.SystemLog;

import java.util.concurrent.Semaphore;

/**
 * 自定义dialog
 */
public class SysDialogOld {

	/**
	 * Fair single-permit lock held while mDialog is swapped. It is released in finally so a step
	 * that throws does not keep it.
	 */
	private static final Semaphore mutex = new Semaphore(1, true);
	/**
	 * The dialog currently or last shown; both button listeners dismiss this instance.
	 */
	private static MDialog mDialog;
	/**
	 * Thread whose looper builds and shows dialogs; null before the first show and after clear.
	 */
	private static HandlerThread dialogThread = null;

	/**
	 * Message.what values for the caller's Handler: 100 for the confirm button, 101 for the cancel
	 * button, and 102 for a cancel by back or an outside touch on a cancelable dialog.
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

		// A null or finished thread is replaced, and the current time in milliseconds keeps its
		// name distinct.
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
					// The previous dialog is dismissed before its replacement is built, so only
					// one stays on screen.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mDialog = new MDialog(ctx, title, content, okTxt,
							cancelTxt, handler);
					mDialog.setTitle(null);
					mDialog.setCancelable(canCancel);
					// Only cancelable dialogs get this listener. Button clicks call dismiss, which
					// does not fire it, so each user action sends exactly one message.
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
		// A Handler on the dialog thread's looper is created per call; posting to it runs the step
		// on that thread instead of the caller's.
		Handler h = new Handler(dialogThread.getLooper());
		h.post(r);
	}

	/**
	 * 对话框中按钮的状态
	 * @return
	 */
	private static StateListDrawable buildBtnBg() {

		// A fresh state list is built for each button that uses it.
		Drawable normal = new ColorDrawable(Color.TRANSPARENT);
		Drawable selected = new ColorDrawable(
				Color.parseColor("#33b5e5"));
		Drawable pressed = new ColorDrawable(
				Color.parseColor("#33b5e5"));

		StateListDrawable bg = new StateListDrawable();

		// States are matched in the order added and the first match wins. A pressed or selected
		// enabled button shows #33b5e5; any other enabled button, and any disabled one via the
		// empty set last, stays transparent.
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
			layout.setBackgroundColor(Color.WHITE);
			layout.setGravity(Gravity.CENTER);
			// ctx must be an Activity or this cast throws. The minimum width is 80% of the display
			// width, e.g. 864 px for a display 1080 px wide.
			layout.setMinimumWidth((int) (((Activity) ctx).getWindowManager()
					.getDefaultDisplay().getWidth() * 0.8));
			layout.setPadding(0, 10, 0, 0);
			// With a non-empty title, the title and a 2 px blue line under it are added; otherwise
			// the content is the first row.
			if(!TextUtils.isEmpty(title)){
				
				TextView tvTitle = new TextView(ctx);
				tvTitle.setTextColor(Color.parseColor("#33b5e5"));
				tvTitle.setTextSize(20f);
				tvTitle.setText(title);
				tvTitle.setPadding(10, 0, 0, 10);
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layout.addView(tvTitle,tlp);
				
				LinearLayout llBlueLine = new LinearLayout(ctx);
				llBlueLine.setBackgroundColor(Color.parseColor("#33b5e5"));
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 2);
				layout.addView(llBlueLine,llp);
			}

			TextView tvContent = new TextView(ctx);
			tvContent.setTextColor(Color.parseColor("#333333"));
			tvContent.setTextSize(18f);
			tvContent.setPadding(10, 10, 10, 10);
			// Content is set as plain text, so markup in it is shown literally.
			tvContent.setText(content);
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(tvContent,clp);

			LinearLayout llGrayLine = new LinearLayout(ctx);
			llGrayLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
			LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 1);
			// A 1 px gray line separates the content from the button row.
			layout.addView(llGrayLine,glp);

			LinearLayout llBtns = new LinearLayout(ctx);
			llBtns.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(llBtns,blp);

			// The cancel button is added whatever cancelText holds, so the row always has two
			// buttons. Both have weight 1, which splits the width left after the 1 px vertical
			// divider evenly.
			Button btnCancel = new Button(ctx);
			btnCancel.setTextColor(Color.parseColor("#333333"));
			btnCancel.setTextSize(18f);
			btnCancel.setText(cancelText);
			btnCancel.setOnClickListener(cancelClick);
			btnCancel.setBackgroundDrawable(buildBtnBg());
			LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			llBtns.addView(btnCancel,kp);
			
			LinearLayout llVerticalGrayLine = new LinearLayout(ctx);
			llVerticalGrayLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
			llBtns.addView(llVerticalGrayLine,lp);
			
			Button btnOk = new Button(ctx);
			btnOk.setTextColor(Color.parseColor("#333333"));
			btnOk.setTextSize(18f);
			
			btnOk.setText(okText);
			btnOk.setOnClickListener(okClick);
			btnOk.setBackgroundDrawable(buildBtnBg());
			LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			llBtns.addView(btnOk,olp);

			// Window features must be requested before content is set, which is why this comes
			// before setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(layout);

		}

		private View.OnClickListener okClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller is told first, then the dialog closes through the static mDialog, the
				// one SysDialogOld currently holds.
				Message msg = mHandler.obtainMessage();
				msg.what = DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK;
				mHandler.sendMessage(msg);
				mDialog.dismiss();
			}
		};

		private View.OnClickListener cancelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports 101 before dismissing. The dismiss does not trigger the cancel listener,
				// so no 102 follows.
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
