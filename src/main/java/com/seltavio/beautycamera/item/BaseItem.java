/*
 * Holds the shared geometry of an item placed on a layout. It keeps a matrix in layout space, a
 * preview matrix that subclasses derive from it, and a base rectangle of four corners plus a
 * center that these matrices map into corners. translate, scaleAround and rotate change matrix and
 * then call the subclass's updateMatrix, which rebuilds the preview mapping. Hit tests and the
 * rotation and slant readers work on corners, so they see whichever space last filled that array.
 * The fields round-trip through the per-instance state Bundle via saveState and restoreState, and
 * subclasses add their own keys.
 */
package com.seltavio.beautycamera.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;

import com.seltavio.beautycamera.util.GeometryUtil;
import com.seltavio.beautycamera.util.MatrixUtil;

import java.util.Arrays;

/**
 * Container of common content, such as matrix
 */
public abstract class BaseItem {

	private static final String TAG = "BaseItem";
	protected Context context;
	protected Bundle state = new Bundle();

	/**
	 * Item-to-layout transform; every gesture method post-multiplies onto it, so later changes
	 * apply in layout coordinates.
	 */
	protected Matrix matrix = new Matrix();
	/**
	 * Screen-space transform used by containsPoint for hit tests; this class only reads or copies
	 * it, and subclasses rebuild it in updateMatrix.
	 */
	protected Matrix previewMatrix = new Matrix();
	
	/**
	 * Running zoom kept beside the matrix, because getWidth and getHeight multiply it onto the
	 * unscaled base edges instead of reading it from the matrix.
	 */
	protected double scale = 1.0f;
	protected float degree = 0;
	
	public float rotation;
	public float slant;

	protected int layoutWidth;
	protected int layoutHeight;
	protected int previewWidth;
	protected int previewHeight;
	protected boolean visible = true;
	protected boolean touchable = true;
	protected boolean selected;
	protected boolean changed = true;

	protected int bgColor = Color.WHITE;
	// four corners as x/y pairs, followed by the center point
	protected float[] baseCorners = new float[10];
	/**
	 * Base corners mapped by matrix in translate, or by previewMatrix in containsPoint, so the
	 * space of these values depends on which ran last.
	 */
	protected float[] corners = new float[10];

	public BaseItem() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public float[] getMatrixValues() {
		float[] m = new float[9];
		matrix.getValues(m);
		return m;
	}

	public void setMatrixValues(float[] m) {
		matrix.setValues(m);
	}

	public float[] getPreviewMatrixValues() {
		float[] m = new float[9];
		previewMatrix.getValues(m);
		return m;
	}

	public void setPreviewMatrixValues(float[] m) {
		previewMatrix.setValues(m);
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public void setLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public void setLayoutHeight(int layoutHeight) {
		android.util.Log.d(TAG, layoutHeight + "");

		this.layoutHeight = layoutHeight;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void scaleAround(float factor, float centerX, float centerY) {
		// scale and the matrix must change together or getWidth disagrees with what is drawn;
		// scale 0.5 with factor 2 gives 1.0.
		scale *= factor;
		matrix.postScale(factor, factor, centerX, centerY);
		updateMatrix();

	}

	public void translate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		// Refreshes corners in layout space before updateMatrix, which in a subclass may overwrite
		// them with preview coordinates.
		matrix.mapPoints(corners, baseCorners);
		updateMatrix();
	}

	public PointF getCenterPoint() {
		return new PointF(corners[8], corners[9]);
	}

	public PointF mapCenterPoint() {
		// Maps into a scratch copy, so the center is always in layout space and corners stays
		// untouched.
		float[] corners = baseCorners.clone();
		matrix.mapPoints(corners, baseCorners);
		return new PointF(corners[8], corners[9]);
	}

	public void rotate(float dr) {
		PointF vCenter = mapCenterPoint();
		// Rotates about the layout-space center from the matrix, not about the possibly
		// preview-space corners.
		matrix.postRotate(dr, vCenter.x, vCenter.y);
		updateMatrix();
		// Only wraps the rotation field; the int cast truncates, so 359.9 is kept while -360.2
		// resets to 0.
		if (Math.abs((int) rotation) >= 360) {
			rotation = 0;

		}

	}

	private boolean hasNaN(float[] m) {
		for (int i = 0; i < m.length; i++) {
			if (Float.isNaN(m[i]))
				return true;
		}
		return false;
	}

	private boolean isAcuteAngle(PointF p1, PointF p2, PointF p3) {
		// Dot product of p1→p3 with p1→p2: positive when p3 lies on the forward side of the line
		// through p1 at right angles to that edge; NaN also counts as true.
		double product = (p3.x - p1.x) * (p2.x - p1.x) + (p3.y - p1.y)
				* (p2.y - p1.y);
		return product > 0 || Double.isNaN(product);
	}

	public boolean containsPoint(float x, float y) {
		float[] corners = baseCorners.clone();
		// Maps into preview space, so x and y must be preview coordinates.
		this.previewMatrix.mapPoints(corners, baseCorners);
		
		// A degenerate preview matrix gives NaN corners; the item then counts as hit and corners
		// keeps its old values.
		if (hasNaN(corners))
			return true;
		
		this.corners = corners;
		
		PointF p1 = new PointF(this.corners[0], this.corners[1]);
		PointF p2 = new PointF(this.corners[2], this.corners[3]);
		PointF p3 = new PointF(this.corners[4], this.corners[5]);
		PointF p4 = new PointF(this.corners[6], this.corners[7]);
		PointF pTouch = new PointF(x, y);
		
		// Each test checks that the touch lies ahead of an edge's start corner along that edge.
		// For the square (0,0),(10,0),(10,10),(0,10), touch (5,5) gives 50 on all four edges, a
		// hit; touch (15,5) gives -50 on the third edge, a miss.
		boolean d1 = isAcuteAngle(p1, p2, pTouch);
		boolean d2 = isAcuteAngle(p2, p3, pTouch);
		boolean d3 = isAcuteAngle(p3, p4, pTouch);
		boolean d4 = isAcuteAngle(p4, p1, pTouch);
		
		// Only all four true counts as inside; any mix returns false just like the all-false case.
		if (d1 && d2 && d3 && d4) {
			return true;
		}else if(!d1 && !d2 && !d3 && !d4){
			return false;
		}
		
		return false;
	}

	public float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public int getWidth() {
		// Unscaled base top edge times scale, truncated; a 212-pixel edge at scale 0.5 gives 106.
		float topEdge = distance(baseCorners[0], baseCorners[1], baseCorners[2],
				baseCorners[3]);
		return (int) (topEdge * scale);
	}

	public int getHeight() {
		float rightEdge = distance(baseCorners[2], baseCorners[3], baseCorners[4],
				baseCorners[5]);
		return (int) (rightEdge * scale);
	}

	public float[] getCenterCoords() {
		return new float[] { (float) corners[8], (float) corners[9] };
	}

	public float updateRotation() {
		// Vector from the center to the third corner, with y flipped so up is positive, handed to
		// GeometryUtil.angleOf.
		float dx = corners[4] - getCenterPoint().x;
		float dy = getCenterPoint().y - corners[5];
		
		rotation = GeometryUtil.angleOf(new PointF(dx, dy));

		return rotation;
	}

	public float updateSlant() {
		// Midpoint of the edge between the second and third corners, taken relative to the center
		// with y flipped.
		PointF rightCenter = new PointF((corners[2] + corners[4]) / 2,
				(corners[3] + corners[5]) / 2);

		float dx = rightCenter.x - corners[8];
		float dy = corners[9] - rightCenter.y;
		
		slant = GeometryUtil.angleOf(new PointF(dx, dy));
		
		return slant;
	}


	/**
	 * Called after each matrix change; subclasses rebuild previewMatrix and corners here.
	 */
	abstract void updateMatrix();

	public void saveState() {
		state.putBoolean("IsChanged", changed);
		// The matrix is stored as its Arrays.toString text and read back through
		// MatrixUtil.parseMatrix, while the preview matrix is stored as a float array.
		state.putString("Matrix", Arrays.toString(getMatrixValues()));
		state.putFloatArray("PreviewMatrix", getPreviewMatrixValues());
		state.putDouble("Scale", scale);
		state.putFloat("Degree", degree);
		state.putInt("BGColor", bgColor);
		state.putInt("LayoutWidth", layoutWidth);
		state.putInt("LayoutHeight", layoutHeight);
		state.putInt("PreviewWidth", previewWidth);
		state.putInt("PreviewHeight", previewHeight);
	}

	public void restoreState() {
		// Keys read without defaults fall back to Bundle defaults, false for IsChanged and 0 for
		// the sizes.
		changed = state.getBoolean("IsChanged");
		setMatrixValues(MatrixUtil.parseMatrix((state.getString("Matrix"))));
		setPreviewMatrixValues(state.getFloatArray("PreviewMatrix"));
		scale = state.getDouble("Scale", 1);
		degree = state.getFloat("Degree", 0);
		bgColor = state.getInt("BGColor", Color.WHITE);
		layoutWidth = state.getInt("LayoutWidth");
		layoutHeight = state.getInt("LayoutHeight");
		previewWidth = state.getInt("PreviewWidth");
		previewHeight = state.getInt("PreviewHeight");
	}

	public abstract void draw(Canvas canvas);
	
	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void drawSelection(Canvas canvas) {
	}
	
	public abstract void drawOnBitmap(Bitmap bitmap);

	public abstract void release();
	
}
