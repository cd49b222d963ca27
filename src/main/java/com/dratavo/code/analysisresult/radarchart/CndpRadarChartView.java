/*
 * Animates six values as dots on a radar chart. setLevel stores the centre, radius and six
 * targets, then starts a handler loop that raises each current value toward its target and
 * requests a redraw. onDraw maps each current value onto one of six fixed axes through GetPoint
 * and draws a white dot there. Both handler ticks and draws advance the values, so the dots move
 * outward until each enabled value reaches its target.
 */
package com.dratavo.code.analysisresult.radarchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dratavo.code.R;

public class CndpRadarChartView extends View {

	/**
	 * These are the current values. Starting at -1 puts them below any target of 0 or more, so the
	 * animation begins there.
	 */
	private int mSensitivity = -1;
	private int mDarkCircles = -1;
	private int mSpots = -1;
	private int mWrinkles = -1;
	private int mPores = -1;
	private int mAcne = -1;
	/**
	 * Scales dot radius and stroke width to screen density; with density 2 a dot has a 10 px
	 * radius.
	 */
	private float density = 1;

	/**
	 * A target of -1 or less disables its axis, which is then neither advanced nor drawn.
	 */
	private int maxSensitivity = 100;
	private int maxDarkCircles = 100;
	private int maxSpots = 100;
	private int maxWrinkles = 100;
	private int maxPores = 100;
	private int maxAcne = 100;

	/**
	 * rc is the centre's x and y in pixels and scales the diagonal axes; r is the vertical axes'
	 * length less 10 px.
	 */
	private int rc=250;
	private int r = 245;

	public CndpRadarChartView(Context context) {
		super(context);
		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public CndpRadarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public CndpRadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public CndpRadarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public void setLevel(int _rc, int _r, int sensitivity, int darkcircles, int spots, int wrinkles, int pores, int acne) {
		rc = _rc;
		r = _r;
		maxSensitivity = sensitivity;
		maxDarkCircles = darkcircles;
		maxSpots = spots;
		maxWrinkles = wrinkles;
		maxPores = pores;
		maxAcne = acne;

		// Starts the animation after 100 ms. Values are plotted on a fixed 0 to 100 scale, so
		// targets in that range keep the dots on their axes.
		mHandler.sendEmptyMessageDelayed(0, 100);

		Log.d("TEST", "maxSensitivity: " + maxSensitivity);
		Log.d("TEST", "maxDarkCircles: " + maxDarkCircles);
		Log.d("TEST", "maxSpots: " + maxSpots);
		Log.d("TEST", "maxWrinkles: " + maxWrinkles);
		Log.d("TEST", "maxPores: " + maxPores);
		Log.d("TEST", "maxAcne: " + maxAcne);

		Log.d("TEST", "densityDpi : " + getContext().getResources().getDisplayMetrics().densityDpi);
		Log.d("TEST", "density : " + getContext().getResources().getDisplayMetrics().density);
	}

	@Override
	public void onDraw(Canvas canvas) {

		Point[] point = new Point[9];

		Paint paintCircle = new Paint();
		paintCircle.setColor(getResources().getColor(R.color.WHITE));
		paintCircle.setStyle(Paint.Style.FILL);
		paintCircle.setAntiAlias(true);
		
		Paint paintCircleLine = new Paint();
		paintCircleLine.setColor(getResources().getColor(R.color.BLACK));
		paintCircleLine.setStyle(Paint.Style.FILL);
		paintCircleLine.setAntiAlias(true);

		double xr = Math.sqrt(0.2);
		// Diagonal endpoints are percentages of rc: with rc 250, ysize is 2.5, and p2 lies 220 px
		// right of and 130 px above the centre.
		float ysize = ((float) rc) / 100f;

		Point p0 = new Point(rc, rc);

		// p1 and p4 are the top and bottom endpoints, r plus 10 px from the centre; the diagonals
		// sit near 30 degrees from horizontal.
		Point p1 = new Point((int) (rc + (ysize * 1.2)), rc - r - 10);
		Point p2 = new Point((int) (rc + (ysize * 88f)), (int) (rc - (ysize * 52f)));
		Point p3 = new Point((int) (rc + (ysize * 90f)), (int) (rc + (ysize * 53f)));
		Point p4 = new Point((int) (rc - (ysize * 1.2)), rc + r + 10);
		Point p5 = new Point((int) (rc - (ysize * 90f)), (int) (rc + (ysize * 52f)));
		Point p6 = new Point((int) (rc - (ysize * 91f)), (int) (rc - (ysize * 52f)));

		paintCircleLine = new Paint();
		paintCircleLine.setColor(getResources().getColor(R.color.DODGERBLUE));
		paintCircleLine.setStyle(Paint.Style.STROKE);
		paintCircleLine.setStrokeWidth((int) (3 * density));
		paintCircleLine.setAntiAlias(true);

		// Clockwise from the top, the axes hold sensitivity, dark circles, spots, acne, wrinkles
		// and pores. They are plotted before this draw advances them.
		point[1] = GetPoint(p1, p0, mSensitivity, 100);
		point[2] = GetPoint(p2, p0, mDarkCircles, 100);
		point[3] = GetPoint(p3, p0, mSpots, 100);
		point[4] = GetPoint(p4, p0, mAcne, 100);
		point[5] = GetPoint(p5, p0, mWrinkles, 100);
		point[6] = GetPoint(p6, p0, mPores, 100);

		int circleRadius = (int) (5 * density);

		// Each draw also adds 2, on top of the handler's 7 per tick, up to the target.
		if (maxSensitivity > -1 && maxSensitivity >= mSensitivity)
			mSensitivity = Math.min(mSensitivity + 2, maxSensitivity);

		if (maxDarkCircles > -1 && maxDarkCircles >= mDarkCircles)
			mDarkCircles = Math.min(mDarkCircles + 2, maxDarkCircles);

		if (maxSpots > -1 && maxSpots >= mSpots)
			mSpots = Math.min(mSpots + 2, maxSpots);

		if (maxWrinkles > -1 && maxWrinkles >= mWrinkles)
			mWrinkles = Math.min(mWrinkles + 2, maxWrinkles);

		if (maxPores > -1 && maxPores >= mPores)
			mPores = Math.min(mPores + 2, maxPores);

		if (maxAcne > -1 && maxAcne >= mAcne)
			mAcne = Math.min(mAcne + 2, maxAcne);

		if (maxSensitivity > -1)
			canvas.drawCircle(point[1].x, point[1].y, circleRadius, paintCircle);

		if (maxDarkCircles > -1)
			canvas.drawCircle(point[2].x, point[2].y, circleRadius, paintCircle);

		if (maxSpots > -1)
			canvas.drawCircle(point[3].x, point[3].y, circleRadius, paintCircle);

		if (maxAcne > -1)
			canvas.drawCircle(point[4].x, point[4].y, circleRadius, paintCircle);

		if (maxWrinkles >  -1)
			canvas.drawCircle(point[5].x, point[5].y, circleRadius, paintCircle);

		if (maxPores > -1)
			canvas.drawCircle(point[6].x, point[6].y, circleRadius, paintCircle);

	}

	/**
	 *
	 * @param p1 화살표
	 * @param cp 중심점
	 * @param k 마지막 검사된 값
	 */
	public Point GetPoint(Point p1, Point cp, double k, double kmax) {

		// Works on absolute offsets from the centre, then restores their signs. Each axis keeps
		// its inner and outer tenth empty, so k from 0 to kmax spans the middle four fifths.
		boolean isRightOfCentre = false;
		boolean isBelowCentre = false;

		if (p1.x > cp.x)
			isRightOfCentre = true;

		if (p1.y > cp.y)
			isBelowCentre = true;

		float x = isRightOfCentre ? p1.x - cp.x : cp.x - p1.x;	// p1.x 즉화살표 좌표가 cp.x (중심좌표) 보다 크면 isRightOfCentre
		float y = isBelowCentre ? p1.y - cp.y : cp.y - p1.y;

		float x5 = x / 5;
		float y5 = y / 5;

		x = x - x5;
		y = y - y5;

		Point pt = new Point();
		pt.x = (int) ((x * k) / kmax);
		pt.y = (int) ((y * k) / kmax);

		pt.x = isRightOfCentre ? pt.x + cp.x : cp.x - pt.x;
		pt.y = isBelowCentre ? pt.y + cp.y : cp.y - pt.y;

		if (p1.x == cp.x)
			pt.x = cp.x;

		if (p1.y == cp.y)
			pt.y = cp.y;

		// For p1 (253, -5), centre (250, 250) and k 50: y 255 shrinks to 204 and scales to 102,
		// giving 148, then the 25 px offset moves it to 123; x ends at 251.
		pt.x = isRightOfCentre ? pt.x + (int) (x5/2f) : pt.x - (int) (x5/2f);
		pt.y = isBelowCentre ? pt.y + (int) (y5/2f) : pt.y - (int) (y5/2f);

		return pt;
	}

	/**
	 * Created without an explicit looper, so it runs on the thread that constructed the view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				postInvalidate();
				// Repaints, then reschedules 10 ms later while any value is below its target.
				if (maxSensitivity > mSensitivity || maxDarkCircles > mDarkCircles || maxSpots > mSpots || maxWrinkles > mWrinkles || maxPores > mPores || maxAcne > mAcne) {
					sendEmptyMessageDelayed(0, 10);
				}

				// Each tick adds 7, so a target of 100 is reached from -1 within fifteen ticks
				// even without the draws' extra steps.
				if (maxSensitivity > -1 && maxSensitivity >= mSensitivity)
					mSensitivity = Math.min(mSensitivity + 7, maxSensitivity);

				if (maxDarkCircles > -1 && maxDarkCircles >= mDarkCircles)
					mDarkCircles = Math.min(mDarkCircles + 7, maxDarkCircles);

				if (maxSpots > -1 && maxSpots >= mSpots)
					mSpots = Math.min(mSpots + 7, maxSpots);

				if (maxWrinkles > -1 && maxWrinkles >= mWrinkles)
					mWrinkles = Math.min(mWrinkles + 7, maxWrinkles);

				if (maxPores > -1 && maxPores >= mPores)
					mPores = Math.min(mPores + 7, maxPores);

				if (maxAcne > -1 && maxAcne >= mAcne)
					mAcne = Math.min(mAcne + 7, maxAcne);
			}
		}

	};

	private boolean ON = false;

	public void setOn(boolean b) {
		ON = b;
	}

}
