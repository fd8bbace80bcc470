package cn.galtatro.cos;

import android.content.Context;
import android.widget.VideoView;

/**
 * Splash video view that scales the video to fill the space its parent gives it, instead of
 * keeping the video's aspect ratio.
 */
public class ScaleVideoView extends VideoView {

	public ScaleVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A default size of 0 ignores the video's own size: the view takes the size its parent's
		// specs give, or 0 under an unspecified spec.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
