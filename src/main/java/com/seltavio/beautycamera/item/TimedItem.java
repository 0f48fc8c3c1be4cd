/*
 * Adds to the base item a time window from startTime to endTime, 0 to Integer.MAX_VALUE by
 * default, and pixel sizes for the selection bound converted from dp, plus a draw filter for
 * smooth bitmaps. These five values round-trip through the state Bundle after the base fields.
 */
package com.seltavio.beautycamera.item;

import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.seltavio.beautycamera.BeautyCameraApplication;
import com.seltavio.util.DensityUtil;

public abstract class TimedItem extends BaseItem {

	protected int startTime = 0;
	protected int endTime = Integer.MAX_VALUE;
	protected int boundPadding;
	protected int boundRoundCornerWidth;
	protected int boundWidth;
	protected DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	public TimedItem() {
		super();
		// The application context is set here so subclass constructors can use it, and the dp
		// conversions below need it.
		context = BeautyCameraApplication.getInstance().getApplicationContext();
		boundPadding = DensityUtil.dpToPx(context, 5);
		boundWidth = DensityUtil.dpToPx(context, 1);
		boundRoundCornerWidth= DensityUtil.dpToPx(context, 2);
	}

	@Override
	public void saveState() {
		super.saveState();
		state.putInt("StartTime", startTime);
		state.putInt("EndTime", endTime);
		state.putInt("BoundWidth", boundWidth);
		state.putInt("BoundPadding", boundPadding);
		state.putInt("BoundRoundCornerWidth", boundRoundCornerWidth);
	}

	@Override
	public void restoreState() {
		super.restoreState();
		startTime = state.getInt("StartTime", 0);
		endTime = state.getInt("EndTime", Integer.MAX_VALUE);
		// Unlike the times, the bound sizes fall back to 0 when their keys are missing.
		boundWidth = state.getInt("BoundWidth");
		boundPadding = state.getInt("BoundPadding");
		boundRoundCornerWidth = state.getInt("BoundRoundCornerWidth");
	}

}
