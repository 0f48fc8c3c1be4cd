/*
 * Draws the editable items held by the shared ItemHolder over the edit preview and turns touches
 * into item and canvas edits. A press picks the topmost item under the finger and reports taps,
 * double taps, blank touches, releases and handle presses through ItemActionListener. A press on
 * the rotate handle makes later moves rotate and scale the selected item, with snapping to the
 * axes, while other moves translate it. With nothing selected, events go to a TouchDetector whose
 * onScroll and onScale callbacks pan and zoom the base ImageItem, snapping its center to the view
 * center. The TextListener callbacks restyle the selected text item.
 */
package com.seltavio.beautycamera.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.seltavio.beautycamera.AbstractEditActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.TextFragment;
import com.seltavio.beautycamera.gesture.TouchDetector;
import com.seltavio.beautycamera.gesture.TouchDetectorFactory;
import com.seltavio.beautycamera.gesture.TouchListener;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.GeometryUtil;
import com.seltavio.util.DensityUtil;

public class StickerOverlayView extends View implements View.OnTouchListener, TouchListener, TextFragment.TextListener {
    /**
     * Eases the zoom-back run by ScaleAnimator.
     */
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Scratch buffer reused by matrixValue, so reading a matrix entry allocates nothing.
     */
    private final float[] matrixValues = new float[9];

    private ItemHolder itemManager;
    private ItemActionListener itemActionListener;

    //对齐状态监听（x轴线或y轴线对齐）
    private AbstractEditActivity.OnLayoutStateListener alignmentListener;
    //旋转状态以及x和y轴对齐状态
    private boolean rotating = true;
    /**
     * True while the base image center is held on the view's vertical center line (xAligned) or
     * horizontal one (yAligned); handleDrag keeps these.
     */
    private boolean xAligned = true;
    private boolean yAligned = true;
    /**
     * Drag summed since the image last snapped to the center line; past 20dp the image is let go
     * again.
     */
    private float accumulatedDragX = 0.0F;
    private float accumulatedDragY = 0.0F;

    //对齐状态x和y轴
    private boolean moveX = true;
    /**
     * Whether handleDrag applies the drag on that axis; false while the image is held on the
     * center line.
     */
    private boolean moveY = true;

    private float originDegree;
    private float degree = 0.0F;
    private float scaleFactor = 1.0F;

    private int operationMode = 3;
    /**
     * When true, onScroll and onScale leave the base image untouched.
     */
    private boolean freezed = false;

    //记录按下时的x,y
    private PointF originPoint;
    /**
     * The finger's offset from the selected item's center with y flipped, so up is positive;
     * onTouch refreshes it on each transforming move.
     */
    private PointF movePoint;
    /**
     * Vector from the item center to the rotate handle corner, used when free rotation starts.
     */
    private PointF downPoint;
    /**
     * Finger vector where rotation last started or snapped; the finger must turn more than 8 past
     * it before rotation goes on.
     */
    private PointF anchorPoint;

    /**
     * False while a second finger is down, so onScroll does not pan the base image during a
     * multi-finger gesture.
     */
    private boolean touchDown = false;
    /**
     * onScale stops enlarging once getScale reaches the larger of this value and 5, so values
     * below 5 have no effect.
     */
    private float maxScale = 5F;

    /**
     * Set by a press on the edit handle; later moves are ignored and the release reports
     * onEditClicked.
     */
    private boolean dragItem = false;
    /**
     * Sign of the last rotation step, read by checkCrossing to pick which bands lead to a snap.
     */
    private boolean clockwise = false;
    /**
     * Armed by updateCrossingFlags once the slant is at least 5 from every axis; checkCrossing
     * only snaps while it is set.
     */
    private boolean crossed = false;

    private AbstractEditActivity editActivity;
    private TouchDetector gestureDetector;

    //用户交互
    private boolean locked;
    /**
     * 1 when the press landed on an item, else 0; transformItem only translates in state 1 and
     * applyDragCanvas only forwards events when it is not 1.
     */
    private int pressState;
    /**
     * Non-null only from a rotate-handle press until release; its presence puts transformItem into
     * rotate and scale mode.
     */
    private PointF pressPoint;
    /**
     * When true, presses never change the selection and only test the current item.
     */
    private boolean lockSelection = false;
    /**
     * Set by checkCrossing: 1 to 4 for the clockwise bands, -1 to -4 for the counterclockwise
     * ones, 0 for none; applyRotationSnap turns it into a snap.
     */
    private int crossDirection = 0;
    /**
     * True while rotation is held and waiting for the finger to move away from anchorPoint; false
     * while the item turns freely.
     */
    private boolean rotateArmed = true;
    /**
     * When true, onDraw draws items but no selection frame or handles.
     */
    private boolean hideItem = false;

    public StickerOverlayView(Activity act) {
        super(act);
        editActivity = (AbstractEditActivity) act;
        this.itemManager = ItemHolder.getInstance();

        setOnTouchListener(this);
        gestureDetector = TouchDetectorFactory.create(getContext(), this);
        setOriginPoint(new PointF());
        downPoint = new PointF();
        movePoint = new PointF();
        anchorPoint = new PointF();

        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
    }

    public void setItemViewActionChangedListener(ItemActionListener listener){
        this.itemActionListener = listener;
    }

    public AbstractEditActivity.OnLayoutStateListener getAlignmentListener() {
        return alignmentListener;
    }

    public void setAlignmentListener(AbstractEditActivity.OnLayoutStateListener listener) {
        this.alignmentListener = listener;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public PointF getOriginPoint() {
        return originPoint;
    }

    public void setOriginPoint(PointF originPoint) {
        this.originPoint = originPoint;
    }

    public float getOriginDegree() {
        return originDegree;
    }

    public void setOriginDegree(float originDegree) {
        this.originDegree = originDegree;
    }

    public int getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(int operationMode) {
        this.operationMode = operationMode;
    }

    public void setFreezed(boolean freezed) {
        this.freezed = freezed;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Time the last extra finger lifted; onScroll waits 200ms after it before panning with the
     * remaining finger.
     */
    private long pointerDownTime;
    /**
     * Time of the last press that hit an item; moves within 200ms of it do not transform the item,
     * and release resets it to 0.
     */
    private long lastDownTime = 0L;
    /**
     * Time of the last press that hit an item, used for the 300ms double-tap window.
     */
    private long lastClickTime = 0L;
    /**
     * Last press or translate point; starts at (-1,-1) so the first double-tap test only passes if
     * an item contains that point, and transformItem measures translation from it.
     */
    private PointF lastTouchPoint = new PointF(-1, -1);
    private boolean releasePending = false;
    /**
     * Bit 2 is set by a move and bit 1 by the release; a release that finds exactly 1 saw no move
     * since the press.
     */
    private int actionFlags = 0;
    private boolean showEditBtn = false;
    /**
     * When true, vertical scrolls move the preview layout instead of panning the image, and
     * onScale is ignored.
     */
    private boolean dragCanvasEnabled = false;

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        RectF previewBounds = editActivity.getPreviewBounds();
        if (previewBounds != null) {
            canvas.clipRect(previewBounds);
        }
        itemManager.getImageItem();
        BaseItem selectedItem = itemManager.getSelectedItem();
        // Items that are not touchable are left out here, although drawOnBitmap renders them.
        for (BaseItem item : itemManager.items) {
            if(item.isTouchable()) {
                item.draw(canvas);
            }
        }

        if (selectedItem == null) {
            return;
        }

        if (hideItem) {
            return;
        }

        // Nothing from the selection frame onward is drawn until loadHandleBitmaps has run, and
        // the handle rects keep their earlier values.
        if(deleteHandleBitmap == null || rotateHandleBitmap == null){
            return;
        }

        selectedItem.drawSelection(canvas);


        //绘制选中贴图的三个小操作按钮，放大缩小，编辑，删除
        canvas.drawBitmap(deleteHandleBitmap, selectedItem.corners[0] - deleteHandleBitmap.getWidth() / 2, selectedItem.corners[1] - deleteHandleBitmap.getHeight() / 2, null);

        if (showEditBtn) {
            canvas.drawBitmap(editHandleBitmap, selectedItem.corners[2] - editHandleBitmap.getWidth() / 2, selectedItem.corners[3] - editHandleBitmap.getHeight() / 2, null);
            // editRect is only refreshed while the edit button is shown; onTouch tests it only in
            // that case too.
            editRect.set(selectedItem.corners[2] - editHandleBitmap.getWidth() / 2, selectedItem.corners[3] - editHandleBitmap.getHeight() / 2, selectedItem.corners[2] - editHandleBitmap.getWidth() / 2 + editHandleBitmap.getWidth(), selectedItem.corners[3] - editHandleBitmap.getHeight() / 2 + editHandleBitmap.getHeight());
        }
        canvas.drawBitmap(rotateHandleBitmap, selectedItem.corners[4] - rotateHandleBitmap.getWidth() / 2, selectedItem.corners[5] - rotateHandleBitmap.getHeight() / 2, null);

        deleteRect.set(selectedItem.corners[0] - deleteHandleBitmap.getWidth() / 2, selectedItem.corners[1] - deleteHandleBitmap.getHeight() / 2, selectedItem.corners[0] - deleteHandleBitmap.getWidth() / 2 + deleteHandleBitmap.getWidth(), selectedItem.corners[1] - deleteHandleBitmap.getHeight() / 2 + deleteHandleBitmap.getHeight());
        rotateRect.set(selectedItem.corners[4] - rotateHandleBitmap.getWidth() / 2, selectedItem.corners[5] - rotateHandleBitmap.getHeight() / 2, selectedItem.corners[4] - rotateHandleBitmap.getWidth() / 2 + rotateHandleBitmap.getWidth(), selectedItem.corners[5] - rotateHandleBitmap.getHeight() / 2 + rotateHandleBitmap.getHeight());
    }

    /**
     * Renders every item into dst through each item's own drawOnBitmap, with no clipping,
     * touchable filter or handles.
     */
    public void drawOnBitmap(Bitmap dst) {
        for (BaseItem item : itemManager.items) {
            item.drawOnBitmap(dst);
        }
    }

    /**
     * Two phases. While armed, the item stays put until the finger's angle differs from
     * anchorPoint by more than 8, then it jumps so the rotate corner faces the finger. While
     * turning, each step checks whether the slant has entered a band just short of an axis; if so
     * it snaps to that axis and re-arms with the anchor at the current finger, so the item sticks
     * there until the finger turns 8 further.
     */
    private void handleRotation(MotionEvent event, float delta) {
        BaseItem selectedSticker = itemManager.getSelectedItem();
        if (selectedSticker == null) return;
        selectedSticker.updateSlant();
        updateCrossingFlags(selectedSticker.slant);
        if (!rotateArmed) {
            if (checkCrossing(selectedSticker.slant)) {
                applyRotationSnap(selectedSticker);
                rotateArmed = true;
                rotating = false;
                // Same flipped-y convention as downPoint, so the two angles compare directly.
                anchorPoint.set(event.getX() - selectedSticker.getCenterPoint().x, selectedSticker.getCenterPoint().y - event.getY());
            } else {
                rotating = true;
            }
        } else {
            // With the anchor at 40 and the finger at 49 the gap is 9, which is over 8, so free
            // rotation starts.
            if (Math.abs(GeometryUtil.angleOf(downPoint) - GeometryUtil.angleOf(anchorPoint)) > 8) {
                rotateArmed = false;
                crossed = false;
                rotating = true;
                // Turning by the finger angle minus the handle-corner angle puts the corner on the
                // finger's direction. delta is zeroed so this step's increment is not applied on
                // top.
                movePoint.set(selectedSticker.corners[4] - selectedSticker.getCenterPoint().x, selectedSticker.getCenterPoint().y - selectedSticker.corners[5]);
                selectedSticker.rotate(GeometryUtil.angleOf(downPoint) - GeometryUtil.angleOf(movePoint));
                delta = 0.0F;
            } else {
                rotating = false;
            }
        }
        if (rotating && delta != 0.0F) {
            selectedSticker.rotate(delta);
        }
    }

    /**
     * Pans the base image by (dx,dy) with per-axis snapping to the view center. A held axis
     * ignores drag until 20dp has built up, and an image whose predicted center comes within 10dp
     * of the line is pulled exactly onto it.
     */
    private void handleDrag(float dx, float dy) {
        ImageItem base = itemManager.getImageItem();
        if (base == null) {
            return;
        }
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Copy of the bounds, shifted to where this step would move the image; only its center is
        // used.
        RectF bounds = new RectF(base.getImageBounds());
        bounds.offset(dx, dy);
        float moveCenterX = bounds.centerX();
        float moveCenterY = bounds.centerY();
        if (xAligned) {
            accumulatedDragX += dx;
            // While held the image does not move, so this only passes when a single step is larger
            // than 10dp.
            if (Math.abs(centerX - moveCenterX) > DensityUtil.dpToPx(getContext(), 10.0F)) {
                xAligned = false;
            }
            if (Math.abs(accumulatedDragX) > DensityUtil.dpToPx(getContext(), 20.0F)) {
                moveX = true;
            }
        } else if (Math.abs(centerX - moveCenterX) < DensityUtil.dpToPx(getContext(), 10.0F)) {
            //接近中心线时吸附对齐
            base.translate(centerX - (moveCenterX - dx), 0.0F);
            xAligned = true;
            moveX = false;
            accumulatedDragX = 0.0F;
        } else {
            moveX = true;
        }
        if (yAligned) {
            accumulatedDragY += dy;
            if (Math.abs(centerY - moveCenterY) > DensityUtil.dpToPx(getContext(), 10.0F)) {
                yAligned = false;
            }
            if (Math.abs(accumulatedDragY) > DensityUtil.dpToPx(getContext(), 20.0F)) {
                moveY = true;
            }
        } else if (Math.abs(centerY - moveCenterY) < DensityUtil.dpToPx(getContext(), 10.0F)) {
            base.translate(0.0F, centerY - (moveCenterY - dy));
            yAligned = true;
            moveY = false;
            accumulatedDragY = 0.0F;
        } else {
            moveY = true;
        }
        if (moveY) {
            base.translate(0.0F, dy);
        }
        if (moveX) {
            base.translate(dx, 0.0F);
        }

        // Reports per axis whether the image moves freely (true) or is held on the center line
        // (false).
        notifyAlignment(moveX, moveY);
    }

    public void notifyAlignment(boolean xFree, boolean yFree) {
        if (alignmentListener != null) {
            alignmentListener.onStateChanged(xFree, yFree);
        }
    }

    private boolean suppressGesture;
    private Bitmap editHandleBitmap;
    private Bitmap deleteHandleBitmap;
    private Bitmap rotateHandleBitmap;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While locked, the event goes to View's default handling and none of the item logic runs.
        if (locked) {
            return super.onTouchEvent(event);
        }
        boolean handled = false;
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDown = true;
            this.crossed = false;
            dragItem = false;
            this.actionFlags |= 0;
            // Handles are only tested while something is selected, against the rects from the last
            // onDraw.
            if (itemManager.selectedIndex != -1) {
                BaseItem selectedItem = itemManager.getSelectedItem();
                // Records the finger vector as both downPoint and anchor and sets pressPoint to
                // enter rotate mode. lastScale 0 makes the first move only record a distance.
                // Returning here skips selection changes and the gesture detector forwarding.
                if (rotateRect.contains(event.getX(), event.getY())) {
                    selectedItem.updateSlant();
                    this.downPoint.set(event.getX() - selectedItem.getCenterPoint().x, selectedItem.getCenterPoint().y - event.getY());
                    this.anchorPoint.set(this.downPoint.x, this.downPoint.y);
                    this.pressPoint = new PointF(event.getX(), event.getY());
                    this.lastScale = 0.0F;
                    this.lastAngle = GeometryUtil.angleBetween(new PointF((int) event.getX(), (int) event.getY()), selectedItem.getCenterPoint());

                    return true;
                } else if (deleteRect.contains(event.getX(), event.getY())) {
                    itemActionListener.onDeleteClicked(this, selectedItem);
                    // Returning false leaves the event unconsumed by this listener, so View's own
                    // onTouchEvent still receives it.
                    return false;
                } else {
                    if (showEditBtn) {
                        if (editRect.contains(event.getX(), event.getY())) {
                            // An edit-handle press makes later moves do nothing and reports
                            // onEditClicked on release.
                            this.dragItem = true;
                            return true;
                        }
                    }
                }
            }

            // Read before hitTestItems clears the selection, so listeners receive both the
            // previous and the new item.
            BaseItem activeItem = itemManager.getSelectedItem();

            if(!lockSelection) {

                if (hitTestItems(event.getX(), event.getY())) {
                    pressState = 1;
                    BaseItem selected = itemManager.getSelectedItem();

                    // A second press within 300ms whose previous touch point lies inside the newly
                    // hit item counts as a double tap; a press on the already selected item after
                    // 300ms is reported on release unless a move transforms the item first.
                    if(System.currentTimeMillis() - lastClickTime < 300L && selected.containsPoint(lastTouchPoint.x, lastTouchPoint.y)){
                        itemActionListener.onItemDoubleTapped(this, activeItem, selected);
                    } else if (activeItem == selected && System.currentTimeMillis() - lastClickTime >= 300L){
                        releasePending = true;
                    } else {
                        itemActionListener.onItemTapped(this, activeItem, selected);
                    }
                    lastDownTime = System.currentTimeMillis();
                    lastClickTime  = System.currentTimeMillis();
                    lastTouchPoint.set(event.getX(), event.getY());
                } else {
                    //点击空白区域
                    itemActionListener.onBlankTouch(this, activeItem);
                    pressState = 0;
                }
            } else {
                // The selection stays as it is and no listener is told; only pressState and
                // lastTouchPoint change.
                if(activeItem != null) {
                    if(activeItem.containsPoint(event.getX(), event.getY())) {
                        lastTouchPoint.set(event.getX(), event.getY());
                        pressState = 1;
                    } else {
                        pressState = 0;
                    }
                } else {
                    pressState = 0;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if(dragItem) {
                return true;
            }

            // A move to the exact last press or translate point returns before bit 2 is set, so
            // the gesture can still count as a tap on release.
            if (lastTouchPoint.x == event.getX() && lastTouchPoint.y == event.getY()){
                return true;
            }

            this.actionFlags |= 2;
            if (itemManager.selectedIndex != -1) {
                // Once a transforming move happens, releasePending is cleared and onItemReleased
                // is not reported for this press.
                if (System.currentTimeMillis() - lastDownTime > 200L){
                    releasePending = false;
                    BaseItem selectedItem = itemManager.getSelectedItem();
                    // Refreshes the finger vector that handleRotation compares with anchorPoint.
                    this.downPoint.set(event.getX() - selectedItem.getCenterPoint().x, selectedItem.getCenterPoint().y - event.getY());
                    transformItem(event, selectedItem);
                }
                handled = true;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Stops onScroll panning while two or more fingers are down.
            this.touchDown = false;
            this.pointerDownTime = 0L;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            // Ends rotate mode; the next press starts in translate mode unless it lands on the
            // rotate handle again.
            pressPoint = null;

            lastDownTime = 0L;

            this.actionFlags |= 1;

            if(releasePending) {
                BaseItem selectedItem = itemManager.getSelectedItem();
                itemActionListener.onItemReleased(v, selectedItem);
            }
            releasePending = false;

            // Returns before the alignment reset, deselection and scale check; dragItem is cleared
            // at the next press.
            if(dragItem) {
                BaseItem selectedItem = itemManager.getSelectedItem();
                itemActionListener.onEditClicked(this, selectedItem);
                return true;
            }

            // Only the moveX and moveY flags are reset and the listener is told both axes are
            // free; xAligned, yAligned and the accumulators keep their values.
            moveX = true;
            moveY = true;
            notifyAlignment(true, true);
            // A gesture with no counted move while an item is selected passes that item to
            // deselectItem.
            if(this.actionFlags == 1 && itemManager.selectedIndex != -1){
                BaseItem selectedItem = itemManager.getSelectedItem();
                itemManager.deselectItem(selectedItem);
            }
            this.actionFlags = 0;

            // Zooming out may leave the base image below 0.1; this animates it back to 0.1 around
            // its center.
            handled = checkScaleLimit(v, handled);

            this.invalidate();

        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // A remaining finger may pan again, but only once 200ms have passed since this lift.
            this.touchDown = true;
            this.pointerDownTime = System.currentTimeMillis();
        }

        // The event reaches gestureDetector when a base image exists and nothing is selected, or
        // in drag-canvas mode when the press neither hit an item nor the rotate handle.
        handled = applyDragCanvas(event, applyCanvasDrag(event, handled));

        // Any selected item makes the listener consume the event whatever the branches returned.
        return itemManager.getSelectedItem() != null ? true : handled;
    }

    protected boolean applyDragCanvas(MotionEvent event, boolean handled) {
        if (dragCanvasEnabled && this.pressState != 1 && this.pressPoint == null) {
            if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
                handled = true;
            }
        }
        return handled;
    }

    protected boolean applyCanvasDrag(MotionEvent event, boolean handled) {
        if (itemManager.getImageItem() != null && itemManager.selectedIndex == -1) {
            if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
                handled = true;
            }
        }
        return handled;
    }

    protected boolean checkScaleLimit(final View v, boolean handled) {
        if (itemManager.getImageItem() != null) {
            // getScale below 0.1 means the image was zoomed out past the floor; onScale lets
            // shrinking through and this catches it on release.
            boolean scaleLimitation = getScale() < 0.1F;
            if (scaleLimitation) {
                RectF centerRect = itemManager.getImageItem().getImageBounds();
                if (centerRect != null) {
                    v.post(new ScaleAnimator(this.getScale(), 0.1F, centerRect.centerX(), centerRect.centerY()));
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Finger angle around the item center at the previous move; the difference from it drives
     * rotation.
     */
    private float currentAngle;
    private float lastAngle;
    /**
     * Finger distance from the center at the previous move; 0 means no baseline yet and skips
     * scaling.
     */
    private float lastScale = 1.0F;

    //根据手指操作来旋转缩放或者平移
    private void transformItem(MotionEvent event, BaseItem selectedSticker) {

        PointF stickerCenter = selectedSticker.getCenterPoint();

        if (pressPoint == null || suppressGesture) {
            if (pressState == 1) {
                if (suppressGesture) return;
                if (lastTouchPoint != null) {
                    selectedSticker.translate(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
                    lastTouchPoint.set(event.getX(), event.getY());
                }
            }
        } else {
            currentAngle = GeometryUtil.angleBetween(new PointF((int) event.getX(), (int) event.getY()), stickerCenter);
            float delta = (lastAngle - currentAngle);
            // Undoes wrap-around at the 0/360 seam. lastAngle 350 and currentAngle 5 give 345,
            // corrected to -15; lastAngle 5 and currentAngle 350 give -345, corrected to 15.
            if (Math.abs(delta) > 300) {
                delta = -delta / Math.abs(delta) * (360 - Math.abs(delta));
            }
            clockwise = delta > 0;
            handleRotation(event, delta);

            selectedSticker.updateRotation();
            lastAngle = currentAngle;

            // Scale follows finger distance from the center: going from 100 to 120 scales by 1.2.
            // Shrinking is only applied while width and height are both at least 10, but growing
            // is always allowed.
            float currentScale = GeometryUtil.distance(event.getX(), event.getY(), stickerCenter.x, stickerCenter.y);
            if (lastScale != 0) {
                if ((currentScale / lastScale) > 1) {
                    PointF centerPoint = selectedSticker.mapCenterPoint();
                    selectedSticker.scaleAround((currentScale / lastScale), centerPoint.x, centerPoint.y);
                } else {
                    if (selectedSticker.getWidth() >= 10 && selectedSticker.getHeight() >= 10) {
                        PointF centerPoint = selectedSticker.mapCenterPoint();
                        selectedSticker.scaleAround((currentScale / lastScale), centerPoint.x, centerPoint.y);
                    }
                }
            }
            lastScale = currentScale;
        }
        invalidate();
    }

    /**
     * Clears any selection first, so a miss leaves nothing selected. Searches from the end of the
     * list, skipping TimedItems that are untouchable or invisible, and never selects the base
     * image item. Other items are tested whatever their touchable or visible state.
     */
    private boolean hitTestItems(float x, float y) {
        if (itemManager.selectedIndex != -1) {
            BaseItem selectedItem = itemManager.getSelectedItem();
            selectedItem.selected = false;
            itemManager.selectedIndex = -1;
        }
        for (int i = itemManager.items.size() - 1; i >= 0; --i) {
            BaseItem item = itemManager.items.get(i);

            if(item instanceof TimedItem) {
                if(!item.isTouchable()){
                    continue;
                }

                if(!item.isVisible()){
                    continue;
                }
            }

            // 不选中主图
            if (item.containsPoint(x, y) && item != itemManager.getImageItem()) {
                itemManager.selectedIndex = i;
                item.selected = true;
                return true;
            }
        }
        return false;
    }

    private float matrixValue(Matrix matrix, int index) {
        // Copies all nine values into the shared buffer and returns the one at index.
        matrix.getValues(this.matrixValues);
        return matrixValues[index];
    }

    /**
     * Length of the matrix's first column, entries 0 and 3, which gives the scale whatever the
     * rotation: scale 2 turned 90 gives 0 and 2, so 2. Returns 1 with no base image.
     */
    private float getScale() {
        ImageItem base = itemManager.getImageItem();
        if (base == null) return 1F;
        return (float) Math.sqrt((float) Math.pow(matrixValue(base.getMatrix(), 0), 2) + (float) Math.pow(matrixValue(base.getMatrix(), 3), 2));
    }

    private long lastScrollTime = 0L;
    private float scrollAccumulator = 0.0F;

    @Override
    public void onScroll(float distanceX, float distanceY) {
        if (dragCanvasEnabled) {
            this.scrollAccumulator += distanceY;
            if (System.currentTimeMillis() - this.lastScrollTime > 100L) {
                // The int cast drops the fraction, and the reset that follows discards it.
                this.editActivity.verticalMovePreviewLayout((int) this.scrollAccumulator, false);
                this.lastScrollTime = System.currentTimeMillis();
                this.scrollAccumulator = 0.0F;
            }
        } else {
            ImageItem base = itemManager.getImageItem();
            if (!freezed && touchDown && base != null && System.currentTimeMillis() - pointerDownTime > 200) {
                handleDrag(distanceX, distanceY);
                base.setChanged(true);
                invalidate();
            }
        }
    }

    @Override
    public void onScale(float scaleFactor, float anchorX, float anchorY) {
        ImageItem base = itemManager.getImageItem();
        // Only enlargement is blocked at the cap; shrinking is always let through and the 0.1
        // floor is applied on release. With maxScale 3 the cap is 5.
        if (freezed || dragCanvasEnabled || base == null || (getScale() >= Math.max(maxScale, 5F) && scaleFactor >= 1F)) {
            return;
        }
        base.scaleAround(scaleFactor, anchorX, anchorY);
        base.setChanged(true);
        invalidate();
    }

    @Override
    public void onTransformChanged(float degree, float scale, float dx, float dy) {

    }

    /**
     * Must run before any handles are drawn or can be hit; onDraw skips the selection until the
     * delete and rotate bitmaps are set.
     */
    public void loadHandleBitmaps(){
        deleteHandleBitmap = BitmapUtil.decodeResourceSafe(getResources(), R.drawable.handle_delete);
        rotateHandleBitmap = BitmapUtil.decodeResourceSafe(getResources(), R.drawable.handle_rotate);
        editHandleBitmap = BitmapUtil.decodeResourceSafe(getResources(), R.drawable.handle_edit);
    }   

    @Override
    public void onColorSelected(int color) {
        // Each text callback acts on the selected TextItem, does nothing when there is none, and
        // redraws.
        TextItem textSticker = itemManager.getSelectedSticker();
        if (textSticker != null) {
            textSticker.setTextColor(color);
            invalidate();
        }
    }

    public void setItemText(String text) {
        TextItem textSticker = itemManager.getSelectedSticker();
        if(textSticker != null) {
            textSticker.setText(text);
            // The layout is rebuilt after setText here, which the other text setters do not do.
            textSticker.rebuildLayout();
            invalidate();
        }
    }

    @Override
    public void onBlendModeSelected(PorterDuff.Mode mode) {
        TextItem textSticker = itemManager.getSelectedSticker();
        if (textSticker != null) {
            textSticker.setBlendMode(mode);
            invalidate();
        }
    }

    @Override
    public void onAlignmentSelected(Layout.Alignment alignment) {
        TextItem textSticker = itemManager.getSelectedSticker();
        if(textSticker != null) {
            textSticker.setAlignment(alignment);
            invalidate();
        }
    }

    @Override
    public void onFontSelected(String font) {
        TextItem textSticker = itemManager.getSelectedSticker();
        if(textSticker != null) {
            textSticker.setTypeface(Typeface.createFromAsset(editActivity.getAssets(), font));
            invalidate();
        }
    }

    public void setLockSelection(boolean lockSelection) {
        this.lockSelection = lockSelection;
    }

    /**
     * While set, onTouch hands every event to default View handling.
     */
    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setIsDragCanvasEnabled(boolean enabled) {
        this.dragCanvasEnabled = enabled;
    }

    public void setEditButtonShown(boolean show) {
        this.showEditBtn = show;
    }


    /**
     * Handle hit areas in view coordinates, rewritten by onDraw from the selected item's corners.
     */
    private RectF deleteRect = new RectF();
    private RectF editRect = new RectF();
    private RectF rotateRect = new RectF();

    /**
     * Returns true only while crossed is set and the slant is in a 5-wide band just short of an
     * axis in the rotation's direction. Clockwise, slant 357 gives crossDirection 1;
     * counterclockwise, 273 gives -1. Bands just past an axis clear crossed instead, so passing an
     * axis without snapping needs the slant to re-enter a quadrant interior first. Slants exactly
     * on an axis match no band.
     */
    private boolean checkCrossing(float slant) {
        crossDirection = 0;
        if (crossed) {
            if (clockwise) {
                if (slant > 355 && slant < 360) {
                    crossDirection = 1;
                    return true;
                }

                if (slant < 270 && slant > 265) {
                    crossDirection = 2;
                    return true;
                }

                if (slant < 180 && slant > 175) {
                    crossDirection = 3;
                    return true;
                }

                if (slant < 90 && slant > 85) {
                    crossDirection = 4;
                    return true;
                }

                if (slant > 0 && slant < 5) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第一象限顺时针越过到达第四象限：清空越界标识符");
                }

                if (slant > 270 && slant < 275) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第二象限顺时针越过到达第一象限：清空越界标识符");
                }

                if (slant > 180 && slant < 185) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第三象限顺时针越过到达第二象限：清空越界标识符");
                }

                if (slant > 90 && slant < 95) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第四象限顺时针越过到达第三象限：清空越界标识符");
                }
            }

            if (!clockwise) {
                if (slant > 270 && slant < 275) {
                    crossDirection = -1;
                    return true;
                }

                if (slant > 180 && slant < 185) {
                    crossDirection = -2;
                    return true;
                }

                if (slant > 90 && slant < 95) {
                    crossDirection = -3;
                    return true;
                }
                if (slant > 0 && slant < 5) {
                    crossDirection = -4;
                    return true;
                }

                if (slant > 355 && slant < 360) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第四象限逆时针越过到达第一象限：清空越界标识符");
                }

                if (slant > 265 && slant < 270) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第一象限逆时针越过达到第二象限：清空越界标识符");
                }

                if (slant > 175 && slant < 180) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第二象限逆时针越过到达第三象限：清空越界标识符");
                }

                if (slant > 85 && slant < 90) {
                    crossed = false;
                    Log.e("Cross", "坐标轴第三象限逆时针越过到达第四象限：清空越界标识符");
                }
            }
        }
        return false;
    }

    /**
     * Only ever sets crossed, and only when the slant is at least 5 from every axis; checkCrossing
     * and applyRotationSnap clear it.
     */
    private void updateCrossingFlags(float slant) {

        if(slant>=5&&slant<=85) {
            crossed = true;
        }
        if(slant>=95&&slant<=175) {
            crossed = true;
        }
        if(slant>=185&&slant<=265) {
            crossed = true;
        }
        if(slant>=275&&slant<=355) {
            crossed = true;
        }
    }

    /**
     * Rotates by the gap to the axis named by crossDirection and sets slant to that axis.
     * Clockwise 1 at slant 357 gives 360-0-357=3 and slant 0; counterclockwise -4 at slant 2 gives
     * -360+360-2=-2 and slant 0; -1 at 273 gives -3 and slant 270. With crossDirection 0 it
     * rotates by 0.
     */
    public void applyRotationSnap(BaseItem selectedSticker) {
        float delta = 0f;

        if (crossDirection > 0) {
            selectedSticker.updateSlant();
            crossed = false;
            delta = 360 - (crossDirection - 1) * 90 - selectedSticker.slant;
        }

        if (crossDirection < 0) {
            selectedSticker.updateSlant();
            crossed = false;
            delta = crossDirection * 90 + 360 - selectedSticker.slant;
        }

        if (crossDirection == 1 || crossDirection == -4) {
            //贴近x轴正方向
            selectedSticker.slant = 0;
        } else if (crossDirection == 2 || crossDirection == -1) {
            //贴近y轴负方向
            selectedSticker.slant = 270;
        } else if (crossDirection == 3 || crossDirection == -2) {
            //贴近x轴负方向
            selectedSticker.slant = 180;
        } else if (crossDirection == 4 || crossDirection == -3) {
            //贴近y轴正方向
            selectedSticker.slant = 90;
        }
        selectedSticker.rotate(delta);

    }

    /**
     * Eases the base image from startScale to endScale over 200ms around a fixed point. Each frame
     * turns the target absolute scale into a ratio to the current getScale, so frames compose to
     * the target even when some are skipped. startTime is taken at construction, so any delay
     * before the first run counts toward the 200ms.
     */
    private class ScaleAnimator implements Runnable {
        private final float targetX;
        private final float targetY;
        private final long startTime;
        private final float startScale;
        private final float endScale;

        public ScaleAnimator(float startScale, float endScale, float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.startTime = System.currentTimeMillis();
            this.startScale = startScale;
            this.endScale = endScale;
        }

        @Override
        public void run() {
            ImageItem base = itemManager.getImageItem();
            if (base == null) return;
            float interpolation = currentProgress();
            float finalScale = startScale + (endScale - startScale) * interpolation;
            // Going from 0.05 to 0.1, halfway gives a target of 0.075; with a current scale of
            // 0.06 this frame scales by 1.25.
            float s = finalScale / getScale();
            base.scaleAround(s, targetX, targetY);
            invalidate();
            // Reposts on the next animation frame until progress reaches 1, so the last frame
            // lands exactly on endScale.
            if (interpolation < 1.0F) {
                ViewCompat.postOnAnimation(StickerOverlayView.this, this);
            }
        }

        private float currentProgress() {

            final long elapsed = System.currentTimeMillis() - startTime;

            final float duration = 200.0F;

            float p = Math.min(1.0F, elapsed * 1.0F / duration);

            return interpolator.getInterpolation(p);
        }
    }


    /**
     * Called from onTouch without null checks, so a listener must be set before touches arrive
     * unless the view is locked.
     */
    public interface ItemActionListener {
        void onDeleteClicked(View view, BaseItem item);
        void onItemReleased(View view, BaseItem item);
        void onItemDoubleTapped(View view, BaseItem prev, BaseItem current);
        void onEditClicked(View view, BaseItem item);
        void onItemTapped(View view, BaseItem prev, BaseItem current);
        void onBlankTouch(View view, BaseItem item);
    }
}
