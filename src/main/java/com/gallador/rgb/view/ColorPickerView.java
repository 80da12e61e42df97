package com.gallador.rgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 取色盘：holds the colour wheel image and the lamp image imaa. The colour of a touched point is
 * computed from the touch itself: hue from the angle around the centre, saturation from the
 * distance to the centre over the radius, full value. A touch outside the wheel gives nothing.
 */
public class ColorPickerView extends FrameLayout {
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnColorChangedListener {
		/** 手指抬起 */
		void onColorChanged(int r, int g, int b);

		/** 手指移动 */
		void onMoveColor(int r, int g, int b);
	}

	public void setOnColorChangedListenner(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = getHeight() / 2f - event.getY();
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// 圆盘外不取色
		if (radius <= 0 || distance > radius) {
			return event.getAction() != MotionEvent.ACTION_DOWN;
		}
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0)
			hue += 360;
		int color = Color.HSVToColor(new float[] { hue, distance / radius, 1f });
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		System.out.println("取色 R=" + r + " G=" + g + " B=" + b);
		if (listener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				listener.onColorChanged(r, g, b);
			else
				listener.onMoveColor(r, g, b);
		}
		return true;
	}
}
