/*
 * Draws a companion diagram centred in the view: a downward arrow, then, with the canvas turned
 * clockwise by arcAngle, a flat 35x8 dp bar with rounded top corners and a second arrow, plus an
 * arc of that angle joining the two arrows. setupDrawables, called once from the constructor,
 * converts the dp sizes to pixels and builds the frame and paints. onDraw lays everything out
 * around the view centre on each frame.
 */
package com.eldeto.gravityscreenofffree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class PhoneXZsettingView extends View{
    private int bodyWidth = 35;
    private int bodyHeight = 8;
    private final int lineColor =
            getResources().getColor(R.color.drawing);
    RectF bounds = new RectF();
    float cornerRadius = 4;
    private ShapeDrawable frameDrawable;
    private float density;

    /**
     * Static, so every instance of this class shares it; it is a separate field from the one of
     * the same name in PhoneXYsettingView.
     */
    static float arcAngle = 42;
    private final int mode1 = 1;

    private Paint linePaint = new Paint();
    private final int lineCount = 2;
    private int stemLength = 40;
    private int tipLength = 3;
    private int arcRadius = 22;
    private Paint arcPaint = new Paint();

    public PhoneXZsettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDrawables();
    }

    /**
     * Scales the fields in place, so another call would multiply them again. At density 3,
     * bodyWidth becomes 105, bodyHeight 24, stemLength 120 and arcRadius 66.
     */
    public void setupDrawables() {
        float density = getResources().getDisplayMetrics().density;
        this.density = density;

        bodyWidth = (int) (bodyWidth * density);
        bodyHeight = (int) (bodyHeight * density);
        cornerRadius = cornerRadius * density;

        // Radii go in corner order top-left, top-right, bottom-right, bottom-left, each as an x,y
        // pair, so only the top two corners are rounded. With no inset the shape is a single
        // outline.
        RoundRectShape frameShape = new RoundRectShape(
                new float[] {
                        //outer roundRect's four corners
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0,
                        0, 0
                }, null, null);

        frameDrawable = new ShapeDrawable(frameShape);
        frameDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        frameDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
        frameDrawable.getPaint().setColor(lineColor);
        frameDrawable.getPaint().setStyle(Paint.Style.STROKE);
        frameDrawable.getPaint().setStrokeWidth(1);
        frameDrawable.getPaint().setAntiAlias(true);
        frameDrawable.setIntrinsicHeight(bodyHeight);
        frameDrawable.setIntrinsicWidth(bodyWidth);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        stemLength *= density;
        tipLength *= density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2);
        arcPaint.setColor(lineColor);
        arcPaint.setAntiAlias(true);

        arcRadius *= density;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        View view = findViewById(R.id.phoneXZsettingView);
        int h = view.getHeight();
        int w = view.getWidth();
        bounds.set(0, 0, w, h);
        // A 200x100 view at density 2 gives a 70x16 bar at (65, 42, 135, 58): 100 minus and plus
        // 35 across, 50 minus and plus 8 down.
        frameDrawable.setBounds(w / 2 - bodyWidth / 2,
                h / 2 - bodyHeight / 2,
                w / 2 + bodyWidth / 2,
                h / 2 + bodyHeight / 2);

        RectF arcRect = new RectF(w / 2 - arcRadius, h / 2 - arcRadius, w / 2 + arcRadius, h / 2 + arcRadius);
        // Starts straight down (90 degrees, measured clockwise) and sweeps clockwise by arcAngle,
        // the same amount the canvas is turned below, so the arc ends at the turned arrow.
        canvas.drawArc(arcRect, 90, arcAngle, false, arcPaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY() + stemLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() - tipLength, bounds.centerY() + stemLength - tipLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() + tipLength, bounds.centerY() + stemLength - tipLength, linePaint);

        canvas.save();
        // A positive angle turns clockwise about the view centre; the restore below undoes it so
        // later drawing on the canvas is unaffected.
        canvas.rotate(arcAngle, bounds.centerX(), bounds.centerY());
        frameDrawable.draw(canvas);
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY() + stemLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() - tipLength, bounds.centerY() + stemLength - tipLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() + tipLength, bounds.centerY() + stemLength - tipLength, linePaint);
        canvas.restore();
    }
}
