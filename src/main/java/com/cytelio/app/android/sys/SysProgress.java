/*
 * Shows one modal loading dialog, a spinner beside a line of text, and hides it again, from any
 * thread, by posting the work to a background HandlerThread. show starts that thread when needed
 * and posts a task that dismisses any earlier dialog and builds a new MDialog. close posts a
 * dismiss onto the same looper, and clear closes, posts a quit and drops the thread. All state is
 * static, so every caller shares one dialog reference and one thread, and a fair semaphore guards
 * the dialog swap. Tasks posted to one looper run in the order they were posted, so a close posted
 * after a show runs after that show's task.
 */
package com.cytelio.app.android.sys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytelio.app.android.R;
import com.cytelio.app.android.log.SystemLog;

import java.util.concurrent.Semaphore;

/**
 * 系统加载页面
 */
public class SysProgress {
	/**
	 * Default text, used whenever the caller's content is null or empty.
	 */
	private static final String TXT_CONTENT = " 正在加载请稍后... ";

	/**
	 * The one dialog on screen. show replaces it and close sets it to null; both do this inside
	 * tasks that run on progressThread.
	 */
	private static MDialog mDialog;

	// 加载过程中的用户提示信息。。。非重要
	private static String mContent;

	/**
	 * Created in show the first time it is needed, and created again if the earlier thread is no
	 * longer alive; clear sets it back to null.
	 */
	private static HandlerThread progressThread = null;

	// Dialog的显示和关闭在子线程中异步进行，使用mutex互斥，否则可能会有混乱...
	private static final Semaphore mutex = new Semaphore(1, true);

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private SysProgress() {
	}

	// 自定义View 进度条和说明文字的Layout
	private static View getLayout(Context ctx, String content) {

		// A LinearLayout's default orientation is horizontal, so the spinner sits to the left of
		// the text; the padding values are in pixels.
		LinearLayout layoutTop = new LinearLayout(ctx);
		layoutTop.setBackgroundColor(Color.WHITE);
		layoutTop.setGravity(Gravity.CENTER);
		layoutTop.setPadding(20, 5, 20, 5);

		ProgressBar pb = new ProgressBar(ctx);
		pb.setIndeterminate(false);
		LayoutParams pbParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutTop.addView(pb, pbParam);

		TextView progressText = new TextView(ctx);
		progressText.setTextColor(Color.BLACK);

		// 加载提示过程为输入参数最重要
		if (TextUtils.isEmpty(content)) {
			progressText.setText(TXT_CONTENT);
		} else {
			progressText.setText(content);
		}

		LayoutParams ptParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutTop.addView(progressText, ptParam);

		return layoutTop;
	}

	// 自定义View 进度条和说明文字的Layout
	private static View getRelativeLayout(Context ctx, String content) {

		RelativeLayout layoutTop = new RelativeLayout(ctx);
		layoutTop.setBackgroundColor(Color.WHITE);
		layoutTop.setGravity(Gravity.CENTER);
		layoutTop.setPadding(20, 5, 20, 5);

		ProgressBar pb = new ProgressBar(ctx);
		// The id lets the text's RIGHT_OF rule below find the spinner; a view with no id could not
		// be referenced by that rule.
		pb.setId(R.id.sys_progress_id);
		pb.setIndeterminate(false);
		RelativeLayout.LayoutParams pbParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutTop.addView(pb, pbParam);

		TextView progressText = new TextView(ctx);
		progressText.setTextColor(Color.BLACK);

		// 加载提示过程为输入参数最重要
		if (TextUtils.isEmpty(content)) {
			progressText.setText(TXT_CONTENT);
		} else {
			progressText.setText(content);
		}

		RelativeLayout.LayoutParams ptParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ptParam.addRule(RelativeLayout.RIGHT_OF, pb.getId());

		layoutTop.addView(progressText, ptParam);

		return layoutTop;
	}

	/**
	 * 展现一个对话框
	 * 
	 * @param ctx
	 *            当前Context
	 */
	public static void show(Context ctx) {
		// Cancellable with no handler, so a back-press closes the dialog without notifying anyone.
		show(ctx, null, true, null);
	}

	/**
	 * 展现一个对话框
	 * 
	 * @param ctx
	 *            ctx 当前Context
	 * @param content
	 *            加载对话框提示信息
	 */
	public static void show(Context ctx, String content) {
		show(ctx, content, true, null);
	}

	public static void show(final Context ctx, final String content,
			final boolean canCancel, final Handler handler) {

		// A new thread is started on the first call, and again after clear has quit the looper;
		// the timestamp makes each thread's name distinct.
		if (progressThread == null || !progressThread.isAlive()) {
			progressThread = new HandlerThread("sysProgress-"
					+ System.currentTimeMillis());

			progressThread.start();
		}

		// Runs on progressThread, not on the caller's thread.
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks while close holds the semaphore, so swapping the dialog never
					// overlaps with close's posting step.
					mutex.acquire();

					// Dismissing the previous dialog first keeps at most one on screen; if that
					// dismiss fails, the error is printed and the new dialog is still built.
					if (mDialog != null) {
						try {
							mDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					mDialog = new MDialog(ctx, content);

					mDialog.setTitle(null);
					mDialog.setCancelable(canCancel);

					// The listener is attached only to cancellable dialogs; the message it sends
					// is a fresh obtainMessage with what left at 0.
					if (canCancel) {
						mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (handler != null) {
									Message msg = handler.obtainMessage();
									handler.sendMessage(msg);
								}
							}
						});
					}
					// Any exception from building or showing the dialog is printed and swallowed,
					// so show never throws to its caller.
					mDialog.show();

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Released in finally so that a failed show does not lock out later show and
					// close calls.
					mutex.release();
				}
			}
		};

		// A new Handler is made on each call, bound to the progress thread's looper, so the post
		// lands behind all earlier tasks.
		Handler looperHandler = new Handler(progressThread.getLooper());
		looperHandler.post(task);
	}

	// 隐藏对话框
	public static void close() {
		try {
			// The semaphore covers only the posting step; the dismiss itself runs later on the
			// progress thread, outside it.
			mutex.acquire();

			// If no thread was ever started, or it has already quit, there is nothing to dismiss
			// and the call does nothing.
			if (progressThread != null && progressThread.isAlive()) {
				Handler looperHandler = new Handler(progressThread.getLooper());
				looperHandler.post(new Runnable() {
					public void run() {
						if (mDialog != null) {
							try {
								mDialog.dismiss();
								// Setting the field to null means the next show skips its own
								// dismiss step.
								mDialog = null;
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					}
				});
			}
		} catch (Exception ex) {
			SystemLog.error("SysProgress", "close", ex.getMessage());
			ex.printStackTrace();
		} finally {
			mutex.release();
		}
	}

	/**
	 * 清理操作，请在程序退出时调用
	 */
	public static void clear() {
		try {
			// Does nothing when show has never been called or clear has already run.
			if (progressThread != null) {
				// The dialog is closed first: the quit is posted after close's dismiss, so it runs
				// there once the tasks queued before it have run. Nulling the field makes the next
				// show start a fresh thread.
				close();
				final Looper looper = progressThread.getLooper();
				new Handler(looper).post(new Runnable() {
					public void run() {
						looper.quit();
					}
				});

				progressThread = null;
			}
		} catch (Exception ex) {
			SystemLog.error("SysProgress", "clear", ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Dialog that builds its content in onCreate: the same spinner-and-text row as getLayout, with
	 * the title bar removed.
	 */
	private static class MDialog extends Dialog {
		private Context ctx;
		private String content;

		/**
		 * With this constructor, content stays null, so the default text is shown.
		 */
		public MDialog(Context context) {
			super(context);
			ctx = context;
		}

		public MDialog(Context context, String content) {
			super(context);

			ctx = context;
			this.content = content;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			LinearLayout layoutTop = new LinearLayout(ctx);
			layoutTop.setBackgroundColor(Color.WHITE);
			layoutTop.setGravity(Gravity.CENTER);
			layoutTop.setPadding(20, 5, 20, 5);

			ProgressBar pb = new ProgressBar(ctx);
			pb.setIndeterminate(false);
			LayoutParams pbParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutTop.addView(pb, pbParam);

			TextView progressText = new TextView(ctx);
			progressText.setTextColor(Color.BLACK);
			// 加载提示过程为输入参数最重要
			if (TextUtils.isEmpty(content)) {
				progressText.setText(TXT_CONTENT);
			} else {
				progressText.setText(content);
			}

			LayoutParams ptParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutTop.addView(progressText, ptParam);

			// requestWindowFeature has to come before setContentView, so the title bar is removed
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layoutTop);
		}
	}


}
