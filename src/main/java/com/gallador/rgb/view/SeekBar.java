/*
 * A horizontal slider: the track is an ImageView with a gradient background, and the thumb is an
 * ImageView moved by setting its X. Tapping the track or dragging the thumb moves the thumb. The
 * code then reads the colour of the track bitmap's bottom row under the thumb and passes that RGB,
 * a value derived from the thumb position, and the thumb X to the ColorChanger callback. Most
 * setColor variants rebuild the gradient from the two-entry colors array, swap the track
 * background and the cached bitmap, and report a colour. onMeasure fills max, halfButtonWidth,
 * quarterButtonWidth and lat_w, which touch handling relies on.
 */
package com.gallador.rgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallador.rgb.R;

public class SeekBar extends RelativeLayout {
	/**
	 * X of this view within its parent, taken in onMeasure; drag handling subtracts it from the
	 * raw screen X of the finger.
	 */
	float lat_w;
	/**
	 * Channel value given to the dominant channel of the gradient start colour in setColor3,
	 * setColorText and setColors2.
	 */
	int min_rgb=15;
	boolean flag = false;
	int x = 0;
	int change = 0;

	public SeekBar(Context context) {
		super(context);
		init(context);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Track end position used to scale thumb X into a fraction; 0 means not yet known, in which
	 * case setBtn_X does nothing and onMeasure derives it.
	 */
	float max = 0;
	RelativeLayout relat;
	ImageView btn, ima;

	/**
	 * Reads max from the "led_info" preferences, inflates the layout into this view and caches the
	 * track bitmap. The track's background in the layout must be a BitmapDrawable, or the cast
	 * throws. setWillNotDraw(false) lets this layout draw, so invalidate reaches onDraw.
	 */
	private void init(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences("led_info", Context.MODE_PRIVATE);
		max = sharedata.getFloat("max", 0);
		relat = (RelativeLayout) inflate(context, R.layout.seekbar, this);
		btn = (ImageView) relat.findViewById(R.id.btn_seekbar);
		ima = (ImageView) relat.findViewById(R.id.ima_seekbar);

		Drawable drawable = ima.getBackground();
		this.imageBitmap = ((BitmapDrawable) drawable).getBitmap();
		setWillNotDraw(false);
		btn.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On press, a thumb sitting more than 1 px left of the track start snaps to
					// the track start.
					if (btn.getX() < ima.getX() - 1) {
						btn.setX(ima.getX());
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// The thumb follows the finger only while it is strictly right of the track
					// start and its centre is still within the track width.
					if (btn.getX() > ima.getX() && btn.getX() + halfButtonWidth < ima.getWidth()) {
						// The finger position, shifted left by lat_w and half a button, must lie
						// between 0 and the track width minus one full button width.
						if (event.getRawX() - halfButtonWidth - lat_w > 0 && event.getRawX() - lat_w - halfButtonWidth < ima.getWidth() - halfButtonWidth - halfButtonWidth) {

							// Example: rawX 300, lat_w 20, an 80 px button (half 40, quarter 20)
							// gives thumb X 300-20-40-20 = 220.
							btn.setX(event.getRawX() - lat_w - halfButtonWidth - quarterButtonWidth);
						} else if (event.getRawX() - lat_w - halfButtonWidth - quarterButtonWidth < 0) {
							btn.setX(0);
						}

					} else if (btn.getX() > ima.getX() && btn.getX() > 0) {
						// 已在轨道内，不处理
					} else {
						// A thumb at or left of the track start is nudged right 1 px per move, so
						// later moves pass the first test and follow the finger.
						btn.setX(btn.getX() + 1);
					}
					break;
				// 当触屏离开
				case MotionEvent.ACTION_UP:
					break;
				}

				// A thumb at X 0 or less consumes the event without reading a colour or calling
				// back.
				if (btn.getX() <= 0) {
					return true;
				}
				int pix2;
				try {
					// The sampled column is thumb X plus a quarter button minus track X, e.g.
					// 100+20-0 = 120. Within the first 20 px, column 10 is used instead. Any
					// exception, such as a column past the bitmap width, logs and returns false.
					if (btn.getX() + quarterButtonWidth - ima.getX() > 20) {
						pix2 = imageBitmap.getPixel((int) (btn.getX() + quarterButtonWidth - ima.getX()), imageBitmap.getHeight() - 1);
					} else {
						pix2 = imageBitmap.getPixel(10, imageBitmap.getHeight() - 1);
					}

				} catch (Exception e) {
					Log.e("滑动异常", e.getMessage());
					return false;
				}

				int R2 = Color.red(pix2);
				int G2 = Color.green(pix2);
				int B2 = Color.blue(pix2);

				// Fraction of max times 255 becomes the callback value: X 250 with max 500 gives
				// 0.5, reported as 127.5.
				float mm = btn.getX() / max;
				if (colorchanger != null)// 最终完成
					colorchanger.colorchanger(R2, G2, B2, mm * 255, true,btn.getX());
				invalidate();
				return false;
			}
		});
	}

	/**
	 * 传入轴X点代表百分比亮度
	 */
	public void setBtn_X(float x) {
		// Moves the thumb to x, with an upper and a lower clamp.
		if (max == 0) {
			System.out.println("最大值等于0");
			return;
		}

		// The thumb's right edge may not pass max: with max 500 and an 80 px button, x is capped
		// at 420.
		if (x > max - btn.getWidth()) {
			btn.setX(max - btn.getWidth());
			System.out.println("===" + (max - btn.getWidth()));
		} else {
			btn.setX(x);
			System.out.println("---" + x);
		}
		System.out.println("设置位置是=" + x);
		// Applied after the upper clamp, so the track start wins when both limits conflict.
		if (x < ima.getX()) {
			x = ima.getX();
			btn.setX(x);
		}
	}

	/**
	 * 传入轴X点代表百分比亮度
	 */
	public void setBtn_XX(float x) {
		// Same as setBtn_X but without the max check or the upper clamp.
		System.out.println("这一次设置位置是=" + x);
		if (x < ima.getX())
			x = ima.getX();
		btn.setX(x);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	
	int halfButtonWidth, quarterButtonWidth;

	@Override
	@SuppressLint("NewApi")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures the track and button first, so their sizes are known before the first layout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// max from preferences takes priority; otherwise it is the track's right edge, its
		// measured width plus its X.
		if (max == 0)
			max = ima.getMeasuredWidth() + ima.getX();

		System.out.println("检测值为=" + max);
		// halfButtonWidth is half the button and quarterButtonWidth a quarter, so an 80 px button
		// gives 40 and 20.
		halfButtonWidth = btn.getMeasuredWidth() / 2;
		quarterButtonWidth = halfButtonWidth / 2;
		lat_w = getX();
	}

	/**
	 * Handles touches on the slider outside the thumb, making the thumb jump to the touch point.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("进来之后" + event.getX() + "长度" + relat.getWidth() + "XX+" + relat.getX() + "  最大=" + max + "   width" + halfButtonWidth + "  imageBitmap w= " + imageBitmap.getWidth() + "  ima.getWidth()" + ima.getWidth()
				+ "  图片位置" + ima.getX());

		// Touches past max minus half a button, or left of the track start, are consumed with no
		// change, so the gesture stays with this view.
		if (event.getX() > max - halfButtonWidth) {
			System.out.println("直接返回");
			return true;
		}

		if (event.getX() < ima.getX())
			return true;

		// Touch X 200 with quarter 20 gives thumb X 180, and the sampled column is back at 200
		// minus track X.
		btn.setX(event.getX() - quarterButtonWidth);// 设置位置

		int pix;
		try {
			if (btn.getX() + quarterButtonWidth - ima.getX() > 20) {
				pix = imageBitmap.getPixel((int) (btn.getX() + quarterButtonWidth - ima.getX()), imageBitmap.getHeight() - 1);
			}

			else {
				pix = imageBitmap.getPixel(10, imageBitmap.getHeight() - 1);
			}
			Log.e("实际取值=", "" + (btn.getX() + quarterButtonWidth - ima.getX()));
		} catch (Exception e) {
			System.out.println("异常" + e.getMessage() + btn.getX() + "   imageBitmap.W=" + imageBitmap.getWidth());
			// A sampling failure still consumes the event, unlike the drag path, which returns
			// false.
			return true;
		}

		int R = Color.red(pix);
		int G = Color.green(pix);
		int B = Color.blue(pix);

		float m = btn.getX() / max;

		if (colorchanger != null)
			colorchanger.colorchanger(R, G, B, m * 255, true,btn.getX());
		invalidate();
		return true;
	}

	/** 渐变色：[0] 起始色，[1] 结束色 **/
	int[] colors = new int[] { 0xFF000000, 0xFFFFFFFF };

	/**
	 * Sets the gradient end colour, packed as 0xFFRRGGBB, so r, g and b are expected in 0..255;
	 * 255,128,0 gives 0xFFFF8000. The gradient runs bottom-left to top-right, sized to the track's
	 * current size. It then reads the pixel at the thumb and reports the fraction thumb X / max
	 * unscaled.
	 */
	@SuppressLint("NewApi")
	public void setColor(int r, int g, int b) {

		colors[1] = 0xFF000000 | (r << 16) | (g << 8) | b;

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		// drawableToBitmap uses this size, so the track must already be laid out with non-zero
		// width and height for Bitmap.createBitmap to succeed.
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);
		// 获取像素点
		int pix2;
		try {
			if (btn.getX() + quarterButtonWidth - ima.getX() > 20) {
				pix2 = imageBitmap.getPixel((int) (btn.getX() + quarterButtonWidth - ima.getX()), imageBitmap.getHeight() - 1);
			} else {
				pix2 = imageBitmap.getPixel(10, imageBitmap.getHeight() - 1);
			}
		} catch (Exception e) {
			Log.e("滑动异常", e.getMessage());
			return;
		}

		int R2 = Color.red(pix2);
		int G2 = Color.green(pix2);
		int B2 = Color.blue(pix2);

		float mm = btn.getX() / max;
		if (colorchanger != null)// 最终完成
			colorchanger.colorchanger(R2, G2, B2, mm, true,btn.getX());

	}

	/**
	 * 更新渐变色并输出当前位置的RGB
	 */
	public void setColor3(int r, int g, int b) {

		// The start colour is a dim shade of the end colour. The largest channel (ties go to red,
		// then green) is set to min_rgb, and the others are cut to 5% and truncated: r 200, g 100,
		// b 40 gives start 15, 5, 2.
		colors[1] = 0xFF000000 | (r << 16) | (g << 8) | b;

		int logRR;
		int logGG;
		int logBB;
		// 判断最大值
		if (r >= g && r >= b) {
			logRR = min_rgb;
			logGG = (int) (g * 0.05);
			logBB = (int) (b * 0.05);
			System.out.println("---=R=min_rgb");
		}

		else if (g >= r && g >= b) {
			logRR = (int) (r * 0.05);
			logGG = min_rgb;
			logBB = (int) (b * 0.05);
			System.out.println("---=G=20");
		}

		else if (b >= r && b >= g) {
			logRR = (int) (r * 0.05);
			logGG = (int) (g * 0.05);
			logBB = min_rgb;
			System.out.println("---=B=20");
		} else {
			logRR = (r);
			logGG = (g);
			logBB = (b);
		}

		colors[0] = 0xFF000000 | (logRR << 16) | (logGG << 8) | logBB;

		System.out.println("   logRR=" + logRR + " " + " GG=" + logGG + "  BB=" + logBB);
		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);
		// 获取像素点
		int pix2;
		try {
			if (btn.getX() + quarterButtonWidth - ima.getX() > 20) {
				pix2 = imageBitmap.getPixel((int) (btn.getX() + quarterButtonWidth - ima.getX()), imageBitmap.getHeight() - 1);
			} else {
				pix2 = imageBitmap.getPixel(10, imageBitmap.getHeight() - 1);
			}
		} catch (Exception e) {
			Log.e("滑动异常", e.getMessage());
			return;
		}

		int R2 = Color.red(pix2);
		int G2 = Color.green(pix2);
		int B2 = Color.blue(pix2);

		float mm = btn.getX() / max;
		if (colorchanger != null)// 最终完成
			colorchanger.colorchanger(R2, G2, B2, mm, true,btn.getX());

	}

	/**
	 * Replaces only the start colour and rebuilds the track; the end colour keeps its last value
	 * (initially white). No callback is made.
	 */
	public void setColor0(int r, int g, int b) {

		colors[0] = 0xFF000000 | (r << 16) | (g << 8) | b;
		System.out.println("开始位置" + colors[0]);
		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);

	}

	/**
	 * 更新渐变色，不回调输出
	 */
	public void setColorText(int r, int g, int b) {

		// Sets the end colour with no callback. The start colour has min_rgb in the strictly
		// largest channel and 0 elsewhere. On a tie for largest no branch runs, so the start
		// equals the end colour: r=g=200, b=0 gives start 200, 200, 0.
		colors[1] = 0xFF000000 | (r << 16) | (g << 8) | b;

		int logRR = r;
		int logGG = g;
		int logBB = b;
		// 判断最大值
		if (r > g && r > b) {
			logRR = min_rgb;
			logGG = 0;
			logBB = 0;
			System.out.println("---=R=" + min_rgb);
		}

		else if (g > r && g > b) {
			logRR = 0;
			logGG = min_rgb;
			logBB = 0;
			System.out.println("---=G=");
		}

		else if (b > r && b > g) {
			logRR = 0;
			logGG = 0;
			logBB = min_rgb;
			System.out.println("---=B=48");
		}

		colors[0] = 0xFF000000 | (logRR << 16) | (logGG << 8) | logBB;

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);
		// 获取像素点
		int pix2;
		try {
			if (btn.getX() + quarterButtonWidth - ima.getX() > 20) {
				pix2 = imageBitmap.getPixel((int) (btn.getX() + quarterButtonWidth - ima.getX()), imageBitmap.getHeight() - 1);
			} else {
				pix2 = imageBitmap.getPixel(10, imageBitmap.getHeight() - 1);
			}
		} catch (Exception e) {
			Log.e("滑动异常", e.getMessage());
			return;
		}

	}

	/**
	 * 更新渐变色，输出RGB按系数hot缩放
	 */
	public void setColors2(double r, double g, double b,double hot,boolean changed) {

		double logR = 0, logG = 0, logB = 0;
		System.out.println("R=" + r + " g=" + g + " B=" + b);
		colors[1] = 0xFF000000 | (((int) r) << 16) | (((int) g) << 8) | ((int) b);

		if (r > g && r > b) {
			logR = min_rgb;
			logG = 0;
			logB = 0;
			System.out.println("---=R=48");
		} else if (g > r && g > b) {
			logG = min_rgb;
			logB = 0;
			System.out.println("---=G=48");
		} else if (b > r && b > g) {
			logB = min_rgb;
			System.out.println("---=B=48");
		} else {
			logR = (r);
			logG = (g);
			logB = (b);
		}

		colors[0] = 0xFF000000 | (((int) logR) << 16) | (((int) logG) << 8) | (int) logB;

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);

		float mm = btn.getX() / max;
		if (colorchanger != null) {// 最终完成
			System.out.println("输出R="+logR+" G= "+logG+" B="+logB);
			colorchanger.colorchanger((int) (r/hot), (int) (g/hot), (int) (b/hot), mm, changed,btn.getX());
		}
			

	}

	/**
	 * 更新渐变结束色，输出RGB按系数hot缩放
	 */
	public void setColors(double r, double g, double b,double hot,boolean changed) {
		System.out.println("R=" + r + " g=" + g + " B=" + b);
		colors[1] = 0xFF000000 | (((int) r) << 16) | (((int) g) << 8) | ((int) b);

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);

		float mm = btn.getX() / max;
		if (colorchanger != null)// 最终完成
			colorchanger.colorchanger((int) (r/hot), (int) (g/hot), (int) (b/hot), mm, changed,btn.getX());

	}

	/**
	 * 更新渐变结束色，输出值x作为各通道及亮度
	 */
	public void setColorsforHOT(int r, int g, int b, float x,boolean changed) {
		colors[1] = 0xFF000000 | (r << 16) | (g << 8) | b;

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);

		if (colorchanger != null)// 最终完成
			colorchanger.colorchanger((int) x, (int) x, (int) x, (int) x, changed,btn.getX());

	}
	/**
	 * Reports the given r, g and b unchanged, with x truncated to a whole number.
	 */
	public void setColors(int r, int g, int b,float x,boolean changed) {
		colors[1] = 0xFF000000 | (r << 16) | (g << 8) | b;

		GradientDrawable drawable = new GradientDrawable(Orientation.BL_TR, colors);
		drawable.setCornerRadius(50);
		drawable.setSize(ima.getWidth(), ima.getHeight());

		ima.setBackground(drawable);

		imageBitmap = drawableToBitmap(drawable);

		if (colorchanger != null)// 最终完成
			colorchanger.colorchanger(r, g, b, (int) x,changed,btn.getX());

	}

	public void setRGB(byte[] rgbBuff) {

	}

	/**
	 * Renders the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless the
	 * drawable reports itself opaque, in which case it uses RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public ColorChanger colorchanger;
	private Bitmap imageBitmap;

	/**
	 * Receives the colour, a value whose scale depends on the caller (0..255, fraction or raw x),
	 * whether it is a final value, and the thumb X.
	 */
	public interface ColorChanger {
		/**
		 * @param final_old_new
		 *            是否是最终值
		 */
		public void colorchanger(int r, int g, int b, float hot, boolean final_old_new,float x);
	}

	/**
	 * Replaces any earlier listener; null stops all callbacks, since every caller checks for null.
	 */
	public void setColorChanger(ColorChanger mColorChange) {
		this.colorchanger = mColorChange;
	}

	/**
	 * Returns 0 until max has been read from preferences or derived in onMeasure.
	 */
	public float getMax() {
		return max;
	}
}
