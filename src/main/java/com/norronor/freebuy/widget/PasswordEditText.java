/*
 * Shows a payment password as a row of mNumLength square boxes, and paints a dot or an asterisk in
 * each box that holds an entered character. Characters never stay in the widget's own text.
 * onTextChanged moves them into mText and clears the real text, onKeyDown trims mText on delete,
 * and onDraw paints from mText. When mText is already full, the next text change may close the
 * keyboard and passes mText to the listener.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.norronor.freebuy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码输入框
 *
 */
public class PasswordEditText extends AppCompatEditText{

	/**
	 * 已输入的密码
	 */
	private String mText = "";

	/**
	 * 文本框边框
	 */
	private Paint mRectPaint;

	/**
	 * 文本画笔
	 */
	private Paint mTextPaint;

	/**
	 * 密码文本框的大小
	 */
	private int mSize;

	/**
	 * 输入密码的个数
	 */
	private int mNumLength;

	/**
	 * 小黑点大小
	 */
	private int circleRadius = 20;

	/**
	 * 密码输入完毕后是否自动关闭键盘 默认自动关闭
	 */
	private boolean isAutoCloseKeyBoard = true;

	/**
	 * 是否为数字
	 */
	private boolean isNumber;

	/**
	 * 密码类型默认为圆点
	 */
	private PasswordType mPasswordType;

	/**
	 * 密码输入完成监听
	 */
	private PasswordListener mPasswordListener;

	private int mTextSize;

	private int mTextColor;

	private int mStrokeWidth;

	private int mStrokeColor;

	public interface PasswordListener {

		/**
		 * 输入完成
		 */
		public void inputComplete(String str);
	}

	public enum PasswordType {
		CIRCLE, XINGHAO
	}

	public PasswordEditText(Context context) {
		this(context, null);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttr(attrs, defStyle);
		init();
	}

	/** 初始化 */
	private void init() {
		mRectPaint = new Paint();
		mTextPaint = new Paint();
		mTextPaint.setStyle(Paint.Style.FILL);
		// Only the boxes and marks drawn in onDraw should show. The default background is dropped,
		// and the cursor, selection and long press are turned off because they would act on the
		// real text, which is always empty.
		setBackgroundDrawable(null);
		setLongClickable(false);
		setClickable(true);
		setTextIsSelectable(false);
		setCursorVisible(false);
	}

	/**
	 * 获取自定义属性
	 */
	private void setAttr(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
				R.styleable.PasswordEditText, defStyle, 0);

		isAutoCloseKeyBoard = a.getBoolean(R.styleable.PasswordEditText_autoCloseKeyboard, true);
		isNumber = a.getBoolean(R.styleable.PasswordEditText_isNumber, true);
		// mSize is the side of each square box in pixels, 5dp unless boxSize is set.
		mSize = a.getDimensionPixelSize(R.styleable.PasswordEditText_boxSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5, getResources().getDisplayMetrics()));
		mNumLength = a.getInt(R.styleable.PasswordEditText_numLength, 6);
		// An attribute value of 0 selects CIRCLE; any other value selects XINGHAO.
		mPasswordType = a.getInt(R.styleable.PasswordEditText_passwordType, 0) == 0 ?
				PasswordType.CIRCLE : PasswordType.XINGHAO;
		mTextSize = a.getDimensionPixelSize(R.styleable.PasswordEditText_passwordTextSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
						getResources().getDisplayMetrics()));
		// Both colors default to 0, which is fully transparent, so the color attributes must be
		// set for the marks and borders to show.
		mTextColor = a.getColor(R.styleable.PasswordEditText_passwordTextColor, 0);

		mStrokeWidth = a.getDimensionPixelSize(R.styleable.PasswordEditText_boxStrokeWidth, 2);
		mStrokeColor = a.getColor(R.styleable.PasswordEditText_boxStrokeColor, 0);
		a.recycle();
	}

	/** 主动关闭软键盘 */
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * 绘制边框及文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(mStrokeWidth);
		mRectPaint.setColor(mStrokeColor);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
		if (isNumber)
			setInputType(InputType.TYPE_CLASS_NUMBER);
		List<Rect> strBounds = new ArrayList<Rect>();
		for (int i = 0; i < mNumLength; i++) {
			// Boxes sit edge to edge, shifted one pixel right and down, which matches the two
			// extra pixels in onMeasure; with mSize 60 the box at i = 2 spans 121 to 181 across
			// and 1 to 61 down.
			Rect r = new Rect(mSize * i + 1, 1, mSize * i + mSize + 1, 1 + mSize);
			canvas.drawRect(r, mRectPaint);
			strBounds.add(r);
		}
		// Only the first mText.length() boxes get a mark; onTextChanged keeps mText within
		// mNumLength, so strBounds.get(i) stays in range.
		for (int i = 0; i < mText.length(); i++) {
			switch (mPasswordType) {
			case XINGHAO:
				Rect textRect = new Rect();
				mTextPaint.getTextBounds("*", 0, 1, textRect);
				// Subtracting half the measured width centres the asterisk across the box, and its
				// baseline sits one glyph height below the box centre.
				canvas.drawText("*", strBounds.get(i).left
								+ (strBounds.get(i).right - strBounds.get(i).left)
								/ 2 - textRect.width() / 2, strBounds.get(i).top
								+ (strBounds.get(i).bottom - strBounds.get(i).top)
								/ 2 + textRect.height(), mTextPaint);
				break;
			case CIRCLE:
				canvas.drawCircle(strBounds.get(i).centerX(),
						strBounds.get(i).centerY(), circleRadius, mTextPaint);
				break;
			}
		}
		this.requestFocus();
	}

	/**
	 * 回退键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The real text is always empty, so the default delete has nothing to remove; the last
		// stored character is dropped here instead, and an empty mText is left as it is.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (mText.length() != 0) {
				mText = mText.substring(0, mText.length() - 1);
				invalidate();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 最终显示的宽与高 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The requested specs are ignored: with mSize 60 and six boxes the view measures 362 by
		// 62.
		int width = mSize * mNumLength + 2;
		int height = mSize + 2;
		setMeasuredDimension(width, height);
	}

	/**
	 * 输入框文字改变监听
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count) {
		super.onTextChanged(text, start, before, count);
		// mText is null only while the superclass constructor runs, before field initializers, so
		// text changes made then are skipped.
		if (mText != null) {
			// Typed characters are kept in mText and the real text is cleared below, so the
			// widget's own text stays empty. Only as many characters as there are free cells are
			// kept, so mText never grows past mNumLength.
			if (mText.length() < mNumLength) {
				mText += text.toString().substring(0, Math.min(text.length(), mNumLength - mText.length()));
			} else {
				// This branch runs when a change arrives with mText already full. For example,
				// typing the sixth of six digits appends it, then setText("") calls this method
				// again with empty text and lands here.
				if (isAutoCloseKeyBoard)
					closeKeyboard();
				if (mPasswordListener != null)
					mPasswordListener.inputComplete(mText);
			}
			if (!(text.toString().length() == 0)) {
				setText("");
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press makes the view focusable and focused, so keyboard input reaches this field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			requestFocusFromTouch();
		}
		return super.onTouchEvent(event);
	}

	public void setPasswordListener(PasswordListener passwordListener) {
		mPasswordListener = passwordListener;
	}
}
