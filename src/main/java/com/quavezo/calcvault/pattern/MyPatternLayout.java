/*
 * Draws a 3 x 3 dot grid and turns a drag into an ordered list of dot indexes, each joined once,
 * which becomes a digit string when the finger lifts. The mode set by beginPasswordSetup or
 * beginPatternCheck decides which PatternListener call receives it. Check mode compares it with
 * the string given to setPassword. The grid is a centred square whose side is the smaller of width
 * and height. onDraw reads the same dot list and finger point that onTouchEvent writes, after each
 * invalidate.
 */
package com.quavezo.calcvault.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavezo.calcvault.R;

import java.util.ArrayList;

/**
 * A 3 x 3 grid of dots, numbered 0 to 8 row by row, that a finger joins by dragging across them.
 * When the finger lifts, setup mode reports the pattern and check mode compares it with the
 * password. While disabled it ignores touches.
 */
public class MyPatternLayout extends View {
    /**
     * The joined dots in the order they were joined, without repeats; this order is the pattern.
     */
    private final ArrayList<Integer> dots = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    /**
     * False means setup mode, the starting mode.
     */
    private boolean checkMode = false;
    /**
     * With this empty default, check mode reports a mismatch for every drawing until a password is
     * set, since only drawings with at least one dot are reported.
     */
    private String password = "";
    private float fingerX;
    private float fingerY;
    /**
     * True from down to up; while true, onDraw also draws a line from the last dot to the finger.
     */
    private boolean drawing = false;

    public MyPatternLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(ContextCompat.getColor(context, R.color.blue));
        // 8 dp in pixels, e.g. 24 px at density 3.
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    public void resetPattern() {
        dots.clear();
        drawing = false;
        invalidate();
    }

    public void beginPasswordSetup() {
        checkMode = false;
    }

    public void beginPatternCheck() {
        checkMode = true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private float cellSize() {
        // E.g. a 900 x 1200 view gives cells of 300 px.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float dotX(int dot) {
        // Same 900 x 1200 view: no side margin, so dot 4 (column 1) has x = 300 × 1.5 = 450; dotY
        // adds (1200 − 900) / 2 = 150 on top, so its y is 150 + 450 = 600.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (dot % 3 + 0.5f);
    }

    private float dotY(int dot) {
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (dot / 3 + 0.5f);
    }

    /**
     * The dot within three tenths of the spacing between dots from the point, or -1.
     */
    private int dotAt(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            // Radius 0.3 of a cell, e.g. 90 px; dots are a whole cell apart, so hit circles never
            // overlap and at most one dot matches.
            if (Math.hypot(x - dotX(dot), y - dotY(dot)) < cellSize() * 0.3f) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Declining the down event means no later events of that gesture come here.
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops any earlier drawing, including one left by a mismatch.
                dots.clear();
                drawing = true;
                // The first dot may be under the finger already.
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(fingerX, fingerY);
                // Only dots whose circle a sampled point lands in are joined; a jump from dot 0
                // past dot 1 to dot 2 between two move events records "02".
                if (dot != -1 && !dots.contains(dot)) {
                    dots.add(dot);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Indexes run 0 to 8, so each dot adds exactly one character.
                StringBuilder pattern = new StringBuilder();
                for (int joined : dots) {
                    pattern.append(joined);
                }
                // A lift that joined no dot means nothing.
                if (pattern.length() > 0 && listener != null) {
                    if (!checkMode) {
                        listener.onPatternSet(pattern.toString());
                    } else if (pattern.toString().equals(password)) {
                        listener.onPatternMatched();
                    } else {
                        listener.onPatternMismatched();
                    }
                }
                break;
        }
        invalidate();
        // Claiming the event keeps this gesture's move and up events coming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One segment per consecutive pair of joined dots, so a single dot draws no segment.
        for (int i = 1; i < dots.size(); i++) {
            canvas.drawLine(dotX(dots.get(i - 1)), dotY(dots.get(i - 1)), dotX(dots.get(i)), dotY(dots.get(i)), linePaint);
        }
        if (drawing && dots.size() > 0) {
            int last = dots.get(dots.size() - 1);
            canvas.drawLine(dotX(last), dotY(last), fingerX, fingerY, linePaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            dotPaint.setColor(ContextCompat.getColor(getContext(), dots.contains(dot) ? R.color.blue : R.color.key_pressed));
            // Dots are 0.12 of a cell in radius, e.g. 36 px for 300 px cells.
            canvas.drawCircle(dotX(dot), dotY(dot), cellSize() * 0.12f, dotPaint);
        }
    }
}
