/*
 * Shows a modal progress dialog: a message line, a horizontal progress bar, and a percent label
 * and a count label sharing a row under the bar. The setters store values in fields and post a
 * message to mHandler. The handler reads the current field values and copies them into the views.
 * Because mHandler is built with the no-argument Handler constructor, it runs on the looper of the
 * thread that creates this object. onProgressChanged skips a post when one of the same kind is
 * already queued, so a burst of updates reaches the views once, with the latest value.
 */
package com.torrolio.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

public class ModalProgressDialog {
	/**
	 * This is the only style constant; setProgressStyle ignores whatever style it is given.
	 */
	public static final int STYLE_HORIZONTAL = 0;

	private Dialog mDialog;
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	private TextView mProgressPercent;
	private TextView mProgressNumber;
	private NumberFormat mProgressPercentFormat;
	/**
	 * Converted to pixels in the constructor and used as the fixed height of the message, percent
	 * and count views.
	 */
	private static final int TEXT_HEIGHT_DIP = 60;
	private static final int FONT_MESSAGE_HEIGHT_DIP = 24;
	private static final int FONT_PROGRESS_HEIGHT_DIP = 20;
	private static final String LOG_TAG="ModalProgressDialog";

	/**
	 * These four fields are written by the setters and read later by mHandler when it handles each
	 * message.
	 */
	private int iProgress;
	private int iMax;
	private String sMessage;
	private String sProgressNumberFormat;

	/**
	 * Message codes for mHandler; each one names the field that the handler copies into a view.
	 */
	private static final int MESSAGE_UPDATE_MESSAGE=0;
	private static final int MESSAGE_UPDATE_MAXIMUM=1;
	private static final int MESSAGE_UPDATE_PROGRESS=2;
	private static final int MESSAGE_UPDATE_INDETERMINATE=3;
	private static final int MESSAGE_UPDATE_DETERMINATE=4;

	public ModalProgressDialog(Context context) {
		// create the dialog
		mDialog = new Dialog(context);
		// Back and outside taps do not close the dialog by default; setCancelable and
		// setCanceledOnTouchOutside can change this.
		mDialog.setCancelable(false);

		// setup layout
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);

		// convert text height from dip to pixels
		DisplayMetrics displays = context.getResources().getDisplayMetrics();
		// At density 1.5, 60 dip gives 90.0 px. At density 1.33 it gives 79.8, which ceil rounds
		// up to 80 px.
		int text_height_px = (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				TEXT_HEIGHT_DIP,
				displays));

		// message view
		mMessageView = new TextView(context);
		// RelativeLayout rules refer to sibling views by id, so each view gets a distinct id (1000
		// to 1003) before the BELOW and ALIGN rules below use it.
		mMessageView.setId(1000);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				FONT_MESSAGE_HEIGHT_DIP);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, text_height_px);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMessageView.setLayoutParams(lp);
		layout.addView(mMessageView);

		// progress view
		mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setId(1001);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, mMessageView.getId());
		mProgressBar.setLayoutParams(lp);
		layout.addView(mProgressBar);

		// progress percent view
	    mProgressPercent = new TextView(context);
	    mProgressPercent.setId(1002);
		mProgressPercent.setSingleLine();
	    mProgressPercent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				FONT_PROGRESS_HEIGHT_DIP);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, text_height_px);
		lp.addRule(RelativeLayout.BELOW, mProgressBar.getId());
		// The percent label is aligned to the bar's left edge and the count label to its right
		// edge, so both sit on one row under the bar.
		lp.addRule(RelativeLayout.ALIGN_LEFT, mProgressBar.getId());
	    mProgressPercent.setLayoutParams(lp);
	    layout.addView(mProgressPercent);

	    // progress number view
	    mProgressNumber = new TextView(context);
	    mProgressNumber.setId(1003);
		mProgressNumber.setSingleLine();
	    mProgressNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				FONT_PROGRESS_HEIGHT_DIP);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, text_height_px);
		lp.addRule(RelativeLayout.BELOW, mProgressBar.getId());
		lp.addRule(RelativeLayout.ALIGN_RIGHT, mProgressBar.getId());
	    mProgressNumber.setLayoutParams(lp);
	    layout.addView(mProgressNumber);

		// setup dialog
		mDialog.getWindow().setContentView(layout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A transparent window background leaves only the added views visible.
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// percent format
	    mProgressPercentFormat = NumberFormat.getPercentInstance();
	    mProgressPercentFormat.setMinimumFractionDigits(2);
	    mProgressPercentFormat.setMaximumFractionDigits(2);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_UPDATE_MESSAGE:
				if (mMessageView != null) {
					mMessageView.setText(sMessage);
				}
				break;

			case MESSAGE_UPDATE_MAXIMUM:
				if (mProgressBar != null) {
					mProgressBar.setMax(iMax);
				}
				break;

			case MESSAGE_UPDATE_INDETERMINATE:
			case MESSAGE_UPDATE_DETERMINATE:
				if (mProgressBar != null) {
					mProgressBar.setIndeterminate(msg.what == MESSAGE_UPDATE_INDETERMINATE);
				}
				break;

			case MESSAGE_UPDATE_PROGRESS:
				if (mProgressBar != null) {
					mProgressBar.setProgress(iProgress);
				}
				if (mProgressPercent != null) {
					// Casting before dividing keeps the fraction: progress 40 of max 200 gives
					// 0.2, where integer division would give 0.
					float fProgress = (float)iProgress / iMax;
					mProgressPercent.setText(mProgressPercentFormat.format(fProgress));
				}
				if( mProgressNumber != null && sProgressNumberFormat != null )
				{
					// sProgressNumberFormat is null, and the count left empty, until
					// setProgressNumberFormat is called; it receives progress then max, e.g. "%d/%d"
					// gives "40/200".
					String strProgressNumber = String.format(sProgressNumberFormat, iProgress, iMax);
					mProgressNumber.setText(strProgressNumber);
				}

				break;
			}
		}
	};

	/**
	 * The handler always reads the latest field value, so one queued message of a kind is enough.
	 * Skipping duplicates means rapid setProgress calls do not flood the queue.
	 */
	private void onProgressChanged(int what) {
		if (mHandler != null && !mHandler.hasMessages(what)) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public void setMax(int max) {
		// setMax posts only when the value changes. A max of 0 or below switches the bar to
		// indeterminate mode and a positive max switches it back, before the new maximum is
		// posted.
		if (iMax != max) {
			iMax = max;
			setIndeterminate(max <= 0);
			onProgressChanged(MESSAGE_UPDATE_MAXIMUM);
		}
	}

	public void setProgressNumberFormat( String format )
	{
		// No message is posted here; the format takes effect on the next progress update.
		sProgressNumberFormat = format;
	}

	public void setProgress(int i) {
		// Progress only ever rises. For example, after setProgress(50), a call to setProgress(30)
		// or setProgress(50) changes nothing, and there is no way to move it back.
		if (iProgress < i) {
			iProgress = i;
			onProgressChanged(MESSAGE_UPDATE_PROGRESS);
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		onProgressChanged(indeterminate ? MESSAGE_UPDATE_INDETERMINATE
						: MESSAGE_UPDATE_DETERMINATE);
	}


	public void setProgressStyle(int style) {
		// style is ignored
	}

	public void setMessage(String msg) {
		// msg must not be null, because equals is called on it. Setting the same text again posts
		// nothing.
		if (!msg.equals(sMessage)) {
			sMessage = msg;
			onProgressChanged(MESSAGE_UPDATE_MESSAGE);
		}
	}

	public void setCancelable(boolean flag) {
		if (mDialog != null) {
			mDialog.setCancelable(flag);
		}
	}

	public void setCanceledOnTouchOutside(boolean flag) {
		if (mDialog != null) {
			mDialog.setCanceledOnTouchOutside(flag);
		}
	}


	public void setColor(int iColor) {
		if (mProgressBar != null) {
			// From API 29 on the tint uses BlendModeColorFilter, and older releases use the
			// PorterDuff overload. Both multiply the color into the indeterminate drawable only,
			// so the determinate progress drawable keeps its own look.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mProgressBar.getIndeterminateDrawable().setColorFilter(new BlendModeColorFilter(iColor, BlendMode.MULTIPLY));
			} else {
				mProgressBar.getIndeterminateDrawable().setColorFilter(iColor, PorterDuff.Mode.MULTIPLY);
			}
		}
	}

	public void setTitle(String title) {
		if (mDialog != null) {
			mDialog.setTitle(title);
		}
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void show() {
		// Both show and dismiss check isShowing first, so calling either one twice in a row does
		// nothing the second time.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
