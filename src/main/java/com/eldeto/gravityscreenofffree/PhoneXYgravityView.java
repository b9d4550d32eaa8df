/*
 * Renders a gravity indicator from the static readings in GravityService and redraws itself about
 * every 200 ms. setupDrawables scales the dp sizes by screen density once, at construction. onDraw
 * turns the stored ratios into pitch, roll and base angles with atan, sizes the tilt arrow and arc
 * by the sine of the larger tilt, and picks the direction quadrant from the signs of accelerationX
 * and accelerationY. Each onDraw cancels and reposts refreshTask, and refreshTask calls
 * invalidate, which brings the next onDraw.
 */
package com.eldeto.gravityscreenofffree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

// Draws the phone outline with an arrow showing the direction of gravity
public class PhoneXYgravityView extends View {
	private Paint fillPaint, handPaint;

	private ShapeDrawable pivotDrawable, bodyDrawable;
	private final int hubSize = 2;
	/**
	 * Sizes are in dp until setupDrawables multiplies them by density; tiltLength and
	 * tiltArrowWidth are then overwritten on every draw.
	 */
	private int handLength = 45, tiltLength = 45;
	private int arrowWidth = 3, tiltArrowWidth = 3;
	/**
	 * arcBaseSize is the full arc radius; arcSize is recomputed each frame as a fraction of it.
	 */
	private int arcBaseSize = 28, arcSize = 28;
	/**
	 * Arc sweep in degrees, negative when the direction lies past half a turn.
	 */
	private int arcSweep = 0;
	private RectF arcBounds;

	private final int mode = 1;
	private final int lineColor = getResources().getColor(R.color.drawing);
	RectF bounds = new RectF();

	private int indicatorWidth = 20;
	private int indicatorHeight = 36;
	// Shape defaults
	float cornerRadius = 4.0f;
	float innerRadius = 1.0f;
	float borderWidth = 1.0f;
	float insetX = 3.0f;
	float insetBottom = 10.0f;
	private float density;
	private int pivotHeight = 3;
	private int pivotWidth = 5;
	private int pivotOffset = 4;
	/**
	 * Angles in radians; directionAngle keeps its last value between frames.
	 */
	float rollAngle, pitchAngle, baseAngle, directionAngle;
	private Paint arcPaint;
	
	/**
	 * This two-argument constructor is the one used when the view is inflated from layout XML.
	 */
	public PhoneXYgravityView(Context context, AttributeSet atts) {
		super(context, atts);
		fillPaint = new Paint();
		handPaint = new Paint();
		arcPaint = new Paint();

		
		// Initialize drawable objects
		setupDrawables();

	
	}

	/**
	 * Multiplies the size fields in place, so it must run only once; a second call would scale
	 * them again.
	 */
	public void setupDrawables() {
		density = getResources().getDisplayMetrics().density;

		// Scale dimensions by screen resolution
		indicatorWidth *= density;
		// Compound assignment truncates back to int: at density 1.5, 36 becomes 54 and 5 becomes
		// 7.
		indicatorHeight *= density;
		pivotWidth *= density;
		pivotHeight *= density;
		cornerRadius *= density;
		innerRadius *= density;
		borderWidth *= density;
		insetX *= density;
		insetBottom *= density;

		// The eight values are x/y radius pairs for the four outer corners.
		float[] radii = new float[] { cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius };
		// Used as the left, top, right and bottom insets of the inner cutout, so the frame is
		// thicker at the bottom: at density 2 they are 6, 6, 6 and 20 px.
		RectF inset = new RectF(insetX, insetX, insetX, insetBottom);
		float[] innerRadii = new float[] { innerRadius, innerRadius,
				innerRadius, innerRadius, innerRadius, innerRadius,
				innerRadius, innerRadius };
		// Body shape
		bodyDrawable = new ShapeDrawable(new RoundRectShape(radii, inset,
				innerRadii));
		bodyDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
		bodyDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
		bodyDrawable.getPaint().setColor(lineColor);
		bodyDrawable.getPaint().setStyle(Paint.Style.STROKE);
		// A stroke width of 1 is in pixels and is not scaled by density, unlike the shape sizes.
		bodyDrawable.getPaint().setStrokeWidth(1);
		bodyDrawable.getPaint().setAntiAlias(true);
		bodyDrawable.setIntrinsicHeight(indicatorHeight);
		bodyDrawable.setIntrinsicWidth(indicatorWidth);
		// Pivot point
		innerRadii = new float[] { 1 * density, 1 * density, 1 * density,
				1 * density, 1 * density, 1 * density, 1 * density, 1 * density };
		// With no inset and no inner radii, the pivot is a plain rounded rectangle.
		pivotDrawable = new ShapeDrawable(new RoundRectShape(innerRadii,
				null, null));
		pivotDrawable.setIntrinsicHeight(pivotHeight);
		pivotDrawable.setIntrinsicWidth(pivotWidth);
		pivotDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
		pivotDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
		pivotDrawable.getPaint().setColor(lineColor);
		pivotDrawable.getPaint().setStyle(Paint.Style.STROKE);
		pivotDrawable.getPaint().setStrokeWidth(1);
		pivotDrawable.getPaint().setAntiAlias(true);

		// Hand
		handPaint.setColor(lineColor);
		handPaint.setStyle(Paint.Style.STROKE);
		handPaint.setStrokeWidth(2);
		handPaint.setAntiAlias(true);
		handPaint.setStrokeJoin(Paint.Join.ROUND);
		handPaint.setStrokeCap(Paint.Cap.ROUND);
		handLength *= density;
		tiltLength *= density;
		arrowWidth *= density;
		tiltArrowWidth *= density;
		
		// Arc
				arcPaint.setStyle(Paint.Style.STROKE);
				arcPaint.setStrokeWidth(2);
				arcPaint.setColor(lineColor);
				arcPaint.setAntiAlias(true);
				arcSize *= density;
				arcBaseSize *= density;
	}

	protected void onDraw(Canvas canvas) {

	
		// View.findViewById checks the view's own id first, so this yields this view when it
		// carries that id.
		View img = findViewById(R.id.phoneXYgravityView);
		int h = img.getHeight();
		int w = img.getWidth();

		// The ratios are absolute values, so each atan lies in [0, π/2); a ratio of 1 gives π/4,
		// about 0.785.
		pitchAngle = (float) Math.atan(GravityService.absYOverZ);
		rollAngle = (float) Math.atan(GravityService.absXOverZ);
		baseAngle = (float) Math.atan(GravityService.absXOverY);

		// Cancels any pending refresh so that only the one posted at the end of this draw stays
		// queued.
		handler.removeCallbacks(refreshTask);

		// Update bounds
		bounds.set(0, 0, w, h);

		// Centers the body: with a 200×200 view and a 40×72 px body, the bounds are 80, 64, 120,
		// 136.
		bodyDrawable.setBounds(w / 2 - indicatorWidth / 2, h / 2
				- indicatorHeight / 2, w / 2 + indicatorWidth / 2,
				h / 2 + indicatorHeight / 2);
				
		// The larger tilt sets the scale: a pitch of π/6 over a smaller roll gives sin 0.5, so a
		// 90 px hand yields a 45 px tilt arrow.
		if (pitchAngle > rollAngle) {
			tiltLength = (int) (handLength * Math.sin(pitchAngle));
			arcSize = (int) (arcBaseSize * Math.sin(pitchAngle));
			tiltArrowWidth = (int) (arrowWidth * Math.sin(pitchAngle));
		} else {
			tiltLength = (int) (handLength * Math.sin(rollAngle));
			arcSize = (int) (arcBaseSize * Math.sin(rollAngle));
			tiltArrowWidth = (int) (arrowWidth * Math.sin(rollAngle));
		}
		arcBounds = new RectF(w / 2 - arcSize, h / 2 - arcSize, w / 2 + arcSize, h / 2 + arcSize);
		
		// The four sign cases cover every combination once and map baseAngle to a full-circle
		// angle measured clockwise from straight down: with baseAngle 0.5, X<0 and Y≥0 give 2π −
		// 0.5 ≈ 5.78.
		if ((GravityService.accelerationY >= 0) && (GravityService.accelerationX >= 0))
			directionAngle = baseAngle;

		if ((GravityService.accelerationY < 0) && (GravityService.accelerationX >= 0)) {
			directionAngle = (float) (Math.PI - baseAngle);
			}

		if ((GravityService.accelerationY < 0) && (GravityService.accelerationX < 0)) {
			directionAngle = (float) (baseAngle + Math.PI);
		}

		if ((GravityService.accelerationY >= 0) && (GravityService.accelerationX < 0)) {
			directionAngle = (float) (2 * Math.PI - baseAngle);
		}
		
		// Angles of π or more become a negative sweep, so the arc takes the shorter way round:
		// 5.78 rad gives about −28°, while 1.0 rad gives 57°.
		if (directionAngle >= Math.PI) {
			arcSweep = (int) (-Math.toDegrees(2 * Math.PI - directionAngle));
		} else {
			arcSweep = (int) (Math.toDegrees(directionAngle));
		}

		// Draw the thing
		canvas.drawLine(bounds.centerX(), bounds.centerY(),
				bounds.centerX(), bounds.centerY() + handLength, handPaint);
		canvas.drawLine(bounds.centerX(), bounds.centerY() + handLength,
				bounds.centerX() - arrowWidth, bounds.centerY()
						+ handLength - arrowWidth, handPaint);
		canvas.drawLine(bounds.centerX(), bounds.centerY() + handLength,
				bounds.centerX() + arrowWidth, bounds.centerY()
						+ handLength - arrowWidth, handPaint);
		bodyDrawable.draw(canvas);
		// pivotOffset is never scaled in setupDrawables, so it is multiplied by density here; the
		// pivot sits that far above the body's bottom edge.
		pivotDrawable.setBounds((int) bounds.centerX() - pivotWidth / 2,
				(int) (bounds.centerY() + indicatorHeight / 2 - pivotOffset
						* density - pivotHeight), (int) bounds.centerX()
						+ pivotWidth / 2,
				(int) (bounds.centerY() + indicatorHeight / 2 - pivotOffset
						* density));
		pivotDrawable.draw(canvas);
		
		
		// Below 0.05 rad on both axes, roughly 2.9°, the device counts as flat and no tilt arrow
		// or arc is drawn.
		if (pitchAngle > 0.05 || rollAngle > 0.05) {
			
			// The arc is drawn before the rotation, so it starts at 90°, straight down, in the
			// unrotated frame; restore undoes the rotation before the next frame.
			canvas.save();
			canvas.drawArc(arcBounds, 90 , arcSweep, false, arcPaint);	
			canvas.rotate((float) (Math.toDegrees(directionAngle)), bounds.centerX(),
					bounds.centerY());
			canvas.drawLine(bounds.centerX(), bounds.centerY(),
					bounds.centerX(), bounds.centerY() + tiltLength, handPaint);
			canvas.drawLine(bounds.centerX(), bounds.centerY() + tiltLength,
					bounds.centerX() - tiltArrowWidth, bounds.centerY()
							+ tiltLength - tiltArrowWidth, handPaint);
			canvas.drawLine(bounds.centerX(), bounds.centerY() + tiltLength,
					bounds.centerX() + tiltArrowWidth, bounds.centerY()
							+ tiltLength - tiltArrowWidth, handPaint);
			canvas.restore();
		}

		// Keep animating
		handler.postDelayed(refreshTask, 200);

	}

	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that built
	 * the view.
	 */
	private Handler handler = new Handler();

	Runnable refreshTask = new Runnable() {
		public void run() {
			invalidate();
		}
	};
}
