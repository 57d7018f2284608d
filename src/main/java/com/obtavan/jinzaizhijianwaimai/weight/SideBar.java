/*
 * Shows a vertical index of 27 labels drawn in equal cells. dispatchTouchEvent maps the finger's y
 * to a cell and stores it in choose. Only when the cell changes does it notify the listener and
 * fill the optional preview TextView. onDraw highlights the chosen label in orange bold. Lifting
 * or cancelling the touch clears the choice, the pressed background and the preview.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条（A–Z 和 #）。手指按下或滑动到某个字母时回调该字母，并在 setTextView 给的
 * TextView 里放大显示；抬起后隐藏。
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int CHOSEN_COLOR = 0xFFFF8A00;
    private static final int PRESSED_BACKGROUND = 0x22000000;
    /** 字母大小（sp） */
    private static final float TEXT_SIZE_SP = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index into LETTERS of the highlighted label; -1 means none.
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 触摸时显示当前字母的 TextView
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each label gets 1/27 of the height inside the vertical padding.
        float cellHeight = (float) height / LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Places the baseline so the text's vertical center sits at the middle of its cell; ascent
        // is negative and descent positive.
        float baselineOffset = cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + cellHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 540px of height and top padding 5, a touch at y 65 gives (60 / 540) * 27 = 3, label
        // "D". Zero height yields -1, so no label is chosen. Touches below the last cell give 27
        // or more, and the range check below ignores them.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(PRESSED_BACKGROUND);
                // index != choose keeps the listener from firing repeatedly while the finger stays
                // within one cell.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following moves and the
        // lift coming to this view.
        return true;
    }
}
