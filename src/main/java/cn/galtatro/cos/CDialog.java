/*
 * Builds a borderless Dialog from the mydialog layout and keeps handles to its text view, its
 * three buttons and its window attributes. Callers can then set text, margins, position and
 * transparency before calling showDialog. Both constructors create the Dialog first and then
 * inflate and bind the views in initDialog.
 */
package cn.galtatro.cos;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtatro.tgf.dk.R;

public class CDialog {
	private static final int R_LAYOUT_MAIN = R.layout.mydialog;
	private static final int R_CONTENT = R.id.content;
	private static final int R_CLOSE = R.id.close;
	private static final int R_CANCEL = R.id.cancel;
	private static final int R_OK = R.id.ok;
	private static final int R_STYLE_NOBORDER = R.style.noborder;
	public Button btn_close, btn_cancel, btn_ok;
	public TextView text_content;
	private Activity activity;
	private Window win;
	private Dialog dialog;
	private WindowManager.LayoutParams lp;
	private LinearLayout.LayoutParams params;

	public CDialog(Activity context) {
		activity = context;
		dialog = new Dialog(activity, R_STYLE_NOBORDER);
		initDialog();
	}

	public CDialog(Activity context, String content) {
		activity = context;
		dialog = new Dialog(activity, R_STYLE_NOBORDER);
		initDialog();
		// Text can be set only here, after initDialog, because text_content is null until the
		// layout is bound.
		text_content.setText(content);
	}

	public void setPosition(int x, int y) {
		lp.x = x;
		lp.y = y;
	}

	public void setAlpha(float alpha) {
		lp.alpha = alpha;
	}

	public void hideBtnClose() {
		// GONE, unlike INVISIBLE, also frees the button's space in the layout.
		btn_close.setEnabled(false);
		btn_close.setVisibility(View.GONE);
	}

	public void setContent(String content) {
		text_content.setText(content);
	}

	public void setContent(int resId) {
		text_content.setText(resId);
	}

	public void setDefaultStyle() {
		setMargins(btn_close, 0, 5, 20, 0);
		setMargins(btn_ok, 0, 0, 20, 0);
		setMargins(btn_cancel, 20, 0, 0, 0);
		setMargins(text_content, 0, 5, 0, 0);
		// This is opaque black; the size 24 is in scaled pixels, as TextView.setTextSize(float)
		// uses sp, while the margins above are in raw pixels.
		setTextColor(0xFF000000);
		setTextSize(24);
		btn_ok.setTextSize(20);
		btn_cancel.setTextSize(20);
	}

	public void setMargins(View obj, int left, int top, int right, int bottom) {
		// The cast requires the view's parent to be a LinearLayout, otherwise it throws
		// ClassCastException; params keeps only the most recent view's layout params.
		params = (LinearLayout.LayoutParams) obj
				.getLayoutParams();
		params.setMargins(left, top, right, bottom);
	}

	public void setTextSize(float size) {
		text_content.setTextSize(size);
	}

	public void setTextColor(int color) {
		text_content.setTextColor(color);
	}

	private void initDialog() {
		LayoutInflater li = activity.getLayoutInflater();
		View v = li.inflate(R_LAYOUT_MAIN, null);
		dialog.setContentView(v);
		btn_close = (Button) dialog.findViewById(R_CLOSE);
		btn_ok = (Button) dialog.findViewById(R_OK);
		btn_cancel = (Button) dialog.findViewById(R_CANCEL);
		text_content = (TextView) dialog.findViewById(R_CONTENT);
		win = dialog.getWindow();
		// lp is the object returned by getAttributes, which setPosition and setAlpha later edit in
		// place.
		lp = win.getAttributes();
	}

	public void showDialog() {
		dialog.show();
	}

	public void closeDialog() {
		dialog.dismiss();
	}
}
