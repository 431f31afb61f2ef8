/*
 * Draws a pulsing ripple: five filled circle views stacked in the centre of this layout, each
 * scaling up and fading out in a loop. Construction builds the circles, one paint and one
 * AnimatorSet that holds three repeating animators per circle. startRipple() shows the circles and
 * starts the set, and stopRipple() hides them and ends it. The running flag keeps either call from
 * acting twice in a row. In the layout editor nothing is set up.
 */
package com.quavezo.calcvault.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.quavezo.calcvault.R;

import java.util.ArrayList;

public class HC_RippleBackground extends RelativeLayout {

    private boolean running = false;
    private int rippleColor;
    private float strokeWidth;
    private float maxRadius;
    private int duration;
    private int delayBetween;
    private int rippleCount;
    private float scaleFactor;
    private int fillMode;
    private Paint paint;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private ArrayList<RippleCircle> ripples = new ArrayList<>();
    private LayoutParams layoutParams;

    public HC_RippleBackground(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initAttributes(context, attributeSet);
    }

    /**
     * Every value is fixed here. The attribute set is checked for null but never read.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {

        if (!isInEditMode()) {

            // Throws when the view is built with a null attribute set.
            if (attributeSet == null)
                throw new IllegalArgumentException("Attributes should be provided to this view,");

            rippleColor = ContextCompat.getColor(context, R.color.blue); // default
            // The dimension resources are resolved to whole pixels.
            strokeWidth = getResources().getDimensionPixelSize(R.dimen._2sdp);
            maxRadius = getResources().getDimensionPixelSize(R.dimen._40sdp);
            duration = 3000;
            rippleCount = 5;
            scaleFactor = 5.0f;
            fillMode = 0;

            // 3000 / 5 gives 600 ms between ripple starts, so the five circles spread evenly
            // across one 3000 ms cycle.
            delayBetween = duration / rippleCount;

            paint = new Paint();
            paint.setAntiAlias(true);

            // fillMode 0 gives solid circles. The stroke width is zeroed so that neither the view
            // size nor the drawn radius reserves room for a stroke.
            if (fillMode == 0) {
                strokeWidth = 0;
                paint.setStyle(Paint.Style.FILL);
            } else
                paint.setStyle(Paint.Style.STROKE);

            paint.setColor(rippleColor);

            // Each circle view is a square as wide as twice the radius plus the stroke; with fill,
            // that is twice the _40sdp size.
            int rippleDiameter = (int) ((maxRadius + strokeWidth) * 2);

            layoutParams = new LayoutParams(rippleDiameter, rippleDiameter);
            // The one params object is shared by every circle, so all circles overlap in the
            // centre.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            animatorSet = new AnimatorSet();
            // An AnimatorSet duration and interpolator override those of every child animator.
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            animators = new ArrayList<>();


            // Each circle scales up and fades out, staggered by delayBetween
            for (int i = 0; i < rippleCount; i++) {
                RippleCircle rippleCircle = new RippleCircle(getContext());
                addView(rippleCircle, layoutParams);
                ripples.add(rippleCircle);

                // ObjectAnimator resolves these names to the View setters setScaleX, setScaleY and
                // setAlpha.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleX", 1.0f, scaleFactor);
                scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
                // Circle i starts i × 600 ms late, giving 0, 600, 1200, 1800 and 2400 ms. The
                // start delay applies only once, and each animator then repeats on its own.
                scaleXAnimator.setStartDelay(i * delayBetween);
                animators.add(scaleXAnimator);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleY", 1.0f, scaleFactor);
                scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
                scaleYAnimator.setStartDelay(i * delayBetween);
                animators.add(scaleYAnimator);

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "Alpha", 1.0f, 0f);
                alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
                alphaAnimator.setStartDelay(i * delayBetween);
                animators.add(alphaAnimator);
            }

            // All 15 animators (5 circles × 3) start together and rely on their own start delays
            // for the stagger.
            animatorSet.playTogether(animators);
        }
    }

    public void startRipple() {
        try {
            if (!isRippling()) {
                for (RippleCircle rippleCircle : ripples) {
                    rippleCircle.setVisibility(View.VISIBLE);
                }

                // If start() throws, the exception is logged and running stays false.
                animatorSet.start();
                running = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRipple() {
        try {
            if (isRippling()) {
                for (RippleCircle rippleCircle : ripples)
                    rippleCircle.setVisibility(View.GONE);
                animatorSet.end();
                running = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRippling() {
        return running;
    }

    private class RippleCircle extends View {

        public RippleCircle(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                // The radius is half the smaller side and the centre is (radius, radius), the
                // middle of the square view. The default pivot is the view centre, so scaling
                // grows the circle in place.
                int radius = (int) (Math.min(getWidth(), getHeight()) / 2);
                canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
