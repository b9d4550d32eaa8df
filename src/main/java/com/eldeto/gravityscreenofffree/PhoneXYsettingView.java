/*
 * Draws a small diagram centred in the view: a downward arrow, then, with the canvas turned
 * clockwise by arcAngle, an outlined phone body, a small knob near its top and a second arrow,
 * plus an arc of the same angle joining the two arrow directions. The constructor calls
 * setupDrawables once, which turns the dp sizes held in the fields into pixels and builds the
 * shapes and paints. onDraw then reads those scaled fields on every frame to lay everything out
 * around the view's centre.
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

public class PhoneXYsettingView extends View{
    private int bodyWidth = 20;
    private int bodyHeight = 36;
    /**
     * Field initializers run after super(context, attrs) returns, so getResources() already has a
     * context here; this one colour is used by every shape and line below.
     */
    private final int lineColor =
            getResources().getColor(R.color.drawing);
    RectF bounds = new RectF();
    float cornerRadius = 4;
    float borderWidth = 1;
    float ringWidth = 1;
    float radius = 3;
    float topInset = 10;
    private ShapeDrawable bodyDrawable;
    private ShapeDrawable knobDrawable;
    private float density;

    private int knobHeight = 3;
    private int knobWidth = 5;
    private int knobOffset = 4;

    /**
     * Static and not final, so one value is shared by all instances of this class. Both the arc
     * sweep and the canvas rotation in onDraw read it, which keeps the arc ending on the turned
     * arrow when it changes.
     */
    static float arcAngle = 42;
    private final int mode1 = 1;

    private Paint ringPaint = new Paint();
    private Paint linePaint = new Paint();
    private final int lineCount = 2;
    private int stemLength = 45;
    private int tipLength = 3;
    private int arcRadius = 28;
    private Paint arcPaint = new Paint();

    public PhoneXYsettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDrawables();
    }

    /**
     * Multiplies the dp fields by the screen density in place, so each further call would scale
     * them again. The int fields truncate: at density 1.5, bodyWidth 20 becomes 30, knobWidth 5
     * becomes 7 (from 7.5) and stemLength 45 becomes 67.
     */
    public void setupDrawables() {
        float density = getResources().getDisplayMetrics().density;
        this.density = density;

        bodyWidth = (int) (bodyWidth * density);
        bodyHeight = (int) (bodyHeight * density);
        knobWidth = (int) (knobWidth * density);
        knobHeight = (int) (knobHeight * density);
        cornerRadius = cornerRadius * density;
        borderWidth *= density;
        ringWidth *= density;
        radius *= density;
        topInset *= density;

        // The outer rect fills the drawable bounds with corners of cornerRadius. The inset rect
        // cuts an inner screen area radius in from the sides and bottom but topInset from the top;
        // at density 2 that is 6, 20, 6 and 6 pixels. With STROKE style both outlines are drawn.
        RoundRectShape bodyShape = new RoundRectShape(
                new float[] {
                        //outer roundRect's four corners
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius
                }, new RectF(radius,
                topInset,
                radius, radius), new float[] {
                //inner roundRect's four corners
                borderWidth, borderWidth,
                borderWidth, borderWidth,
                borderWidth, borderWidth,
                borderWidth, borderWidth
        });
        bodyDrawable = new ShapeDrawable(bodyShape);
        bodyDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        bodyDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
        bodyDrawable.getPaint().setColor(lineColor);
        bodyDrawable.getPaint().setStyle(Paint.Style.STROKE);
        // Stroke widths here and on linePaint and arcPaint are raw pixels, not multiplied by
        // density.
        bodyDrawable.getPaint().setStrokeWidth(1);
        bodyDrawable.getPaint().setAntiAlias(true);
        bodyDrawable.setIntrinsicHeight(bodyHeight);
        bodyDrawable.setIntrinsicWidth(bodyWidth);


        // Null inset and inner radii make this a plain rounded rectangle, drawn as an outline
        // because of the STROKE style set below.
        RoundRectShape knobShape = new RoundRectShape(
                new float[] {
                        //outer roundRect's four corners
                        1 * density, 1 * density,
                        1 * density, 1 * density,
                        1 * density, 1 * density,
                        1 * density, 1 * density
                }, null, null);

        knobDrawable = new ShapeDrawable(knobShape);
        knobDrawable.setIntrinsicHeight(knobHeight);
        knobDrawable.setIntrinsicWidth(knobWidth);
        knobDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        knobDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
        knobDrawable.getPaint().setColor(lineColor);
        knobDrawable.getPaint().setStyle(Paint.Style.STROKE);
        knobDrawable.getPaint().setStrokeWidth(1);
        knobDrawable.getPaint().setAntiAlias(true);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        // Compound assignment on an int field casts the product back to int, dropping any
        // fraction.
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

        View view = findViewById(R.id.phoneXYsettingView);
        int h = view.getHeight();
        int w = view.getWidth();
        bounds.set(0, 0, w, h);
        // Centres the body on the view using integer halves; a 200x200 view at density 2 gives a
        // 40x72 body at (80, 64, 120, 136). These ints can sit half a pixel from bounds.centerX()
        // when the width is odd.
        bodyDrawable.setBounds(w / 2 - bodyWidth / 2,
                h / 2 - bodyHeight / 2,
                w / 2 + bodyWidth / 2,
                h / 2 + bodyHeight / 2);

        RectF arcRect = new RectF(w / 2 - arcRadius, h / 2 - arcRadius, w / 2 + arcRadius, h / 2 + arcRadius);
        // Android measures angles clockwise from the positive x axis, so 90 starts the arc
        // straight below the centre. The sweep runs clockwise by arcAngle and ends where the
        // turned arrow below points.
        canvas.drawArc(arcRect, 90, arcAngle, false, arcPaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY() + stemLength, linePaint);
        // These two short lines rise from the stem's end by tipLength to either side, forming the
        // arrowhead.
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() - tipLength, bounds.centerY() + stemLength - tipLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() + tipLength, bounds.centerY() + stemLength - tipLength, linePaint);

        // save and restore bracket the rotation so that later drawing on the same canvas is not
        // left turned.
        canvas.save();
        canvas.rotate(arcAngle, bounds.centerX(), bounds.centerY());
        bodyDrawable.draw(canvas);
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY() + stemLength, linePaint);
        // knobOffset is not scaled in setupDrawables, so it is multiplied by density here. At
        // density 2 in a view 200 high, the knob spans y 72 to 78, which is 8 pixels below the
        // body's top at 64.
        knobDrawable.setBounds(
                (int) bounds.centerX() - knobWidth/2,
                (int) (bounds.centerY() - bodyHeight/2 + knobOffset*density),
                (int) bounds.centerX() + knobWidth/2,
                (int) (bounds.centerY() - bodyHeight/2 + knobOffset*density + knobHeight)
        );
        knobDrawable.draw(canvas);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() - tipLength, bounds.centerY() + stemLength - tipLength, linePaint);
        canvas.drawLine(bounds.centerX(), bounds.centerY() + stemLength, bounds.centerX() + tipLength, bounds.centerY() + stemLength - tipLength, linePaint);

        canvas.restore();
    }
}
