package com.prileza.wsmguest.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prileza.wsmguest.utils.AppPrefs;

/**
 * Shows the remote desktop image under a display matrix and turns touch gestures into cursor,
 * click, scroll and zoom events, driven by the mode state machine.
 */
public final class RemoteDesktopImageView extends ImageView {

	private final long CLICK_TIMEOUT = 300L; // Delay before a pending click is handled.
	private final long DOUBLE_CLICK_TIMEOUT = 300L; // Max time between clicks.

	// -- State fields
	ActionMode mode = ActionMode.ACTION_MODE_NONE;
	/**
	 * Action that tapRunnable runs once after the double click timeout; it is cleared after
	 * running, so a later post with nothing pending does nothing.
	 */
	Runnable pendingRunnable;
	private Bitmap bitmap; // The currently loaded image.

	private float touchSlop = 20.0f; // Max distance to move from initial down event.
	private float maxZoom = 7.0f; // Max zoom, expressed as a multiple of the view width.
	float minZoom = 2.0f; // Min zoom, scaled by screen density.
	float defaultScale = 1.0f;
	float cursorSize = 220.0f;
	private float maxScale = 2.0f; // Scale limit for cursor.

	private boolean fitToView = false;

	private Handler handler = new Handler();

	private long downTime = 0L; // Time at down event.
	private PointF downPoint = new PointF(); // Point at down event.
	private PointF startOffset = new PointF(); // Offset of the touch from the cursor position.

	// Runs the pending click action once the double click timeout has passed.
	private final Runnable tapRunnable = new PendingActionRunnable(this);

	float[] matrixValues = new float[9]; // Values of the current image matrix.
	private Matrix matrix = new Matrix(); // Display matrix
	private PointF lastPoint = new PointF(); // Last point used while panning.

	CursorOverlay cursorController = new CursorOverlay(this);

	private float[] pinchValues = new float[4];

	InputEventListener listener = new LoggingDesktopListener(this);

	/**
	 * Stops a flood of posted cursor updates during a drag; updateCursor sets it back to true once
	 * the posted task runs.
	 */
	boolean needsRedraw = true; // Whether a new update may be posted; false while one is pending.

	private final Runnable invalidateRunnable = new CursorUpdateTask(this);


	public RemoteDesktopImageView(Context context) {
		super(context);
		initView();
	}

	public RemoteDesktopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RemoteDesktopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}


	/**
	 * Each case that passes the slop threshold falls through on purpose into its matching move
	 * case, so the first move past the slop is already applied.
	 */
	private void handleMove(MotionEvent event) {
		if (1 == event.getPointerCount()) {
			switch (mode) {
				case ACTION_MODE_CLICK:
					// If click is exceeded it's never called again.
					if (touchSlop < Math.abs(downPoint.x - event.getX())
							|| touchSlop < Math.abs(downPoint.y - event.getY())) {
						mode = ActionMode.ACTION_MODE_MOVE_CURSOR;
					} else {
						return; // Ignore until it passes move threshold.
					}
				case ACTION_MODE_MOVE_CURSOR:
					// Cursor in any position is visible for user.
					cursorController.setPosition(
							event.getX() - startOffset.x, event.getY() - startOffset.y);
					scheduleRedraw();
					postInvalidate();
					break;
				case ACTION_MODE_DESKTOP:
					// If click is exceeded it's never called again.
					if (touchSlop < Math.abs(downPoint.x - event.getX())
							|| touchSlop < Math.abs(downPoint.y - event.getY())) {
						mode = ActionMode.ACTION_MODE_MOVE_DESKTOP;
						lastPoint.set(downPoint);
					} else {
						return; // Ignore until it passes move threshold.
					}
				case ACTION_MODE_MOVE_DESKTOP:
					float deltaX = event.getX() - lastPoint.x;
					float deltaY = event.getY() - lastPoint.y;
					matrix.postTranslate(deltaX, deltaY);
					lastPoint.set(event.getX(), event.getY());
					// Change matrix.
					scheduleRedraw();
					setImageMatrix(matrix);
					postInvalidate();
					break;
				case ACTION_MODE_DBL_CLICK:
					// If click is exceeded, it may be a drag event.
					if (touchSlop < Math.abs(downPoint.x - event.getX())
							|| touchSlop < Math.abs(downPoint.y - event.getY())) {

						mode = ActionMode.ACTION_MODE_MOVE_CURSOR_HOLD;
						Point p = cursorController.toDesktopPoint();
						listener.onPositionCursor(p.x, p.y);
					} else {
						return; // Ignore until it passes move threshold.
					}
				case ACTION_MODE_MOVE_CURSOR_HOLD:
					cursorController.setPosition(
							event.getX() - startOffset.x, event.getY() - startOffset.y);
					Point p = cursorController.toDesktopPoint();
					listener.onHoldAndMove(p.x, p.y);
					postInvalidate();
					break;
			}
		} else if (2 == event.getPointerCount()) {
			switch (mode) {
				case ACTION_MODE_SCALE_CURSOR_BEGIN:
					// A mostly vertical move of the pinch center turns into a scroll.
					float pinchDx = event.getX(0) - event.getX(1);
					float pinchDy = event.getY(0) - event.getY(1);
					float shiftX = Math.abs(pinchValues[1] - (event.getX(0) + event.getX(1)) / 2.0f);
					float shiftY = Math.abs(pinchValues[2] - (event.getY(0) + event.getY(1)) / 2.0f);
					// The vertical shift must exceed twice the horizontal shift and twice the
					// slop, so a small wobble while pinching stays a scale gesture.
					if (shiftY > shiftX * 2.0f && shiftY > touchSlop * 2.0f) {
						mode = ActionMode.ACTION_MODE_SCROLL;
						// Calls itself again with the mode now set to scroll, so this event is
						// already counted as a scroll step.
						handleMove(event);
						return;
					}
					// The change in finger distance must reach the slop before scaling starts, so
					// resting two fingers on the cursor does not resize it.
					if (Math.abs((float) Math.sqrt(pinchDx * pinchDx + pinchDy * pinchDy) - pinchValues[3]) < touchSlop) {
						return; // Ignore until it passes move threshold.
					}
					mode = ActionMode.ACTION_MODE_SCALE_CURSOR;
				case ACTION_MODE_SCALE_CURSOR:
					float[] scaleVector = computePinchScale(event);
					float scaleFactor = scaleVector[0] * cursorController.getScale();
					// Cursor scale is kept between 1 and maxScale and saved so the size stays the
					// same next time.
					if (scaleFactor < 1.0f) {
						scaleFactor = 1.0f;
					} else if (scaleFactor > maxScale) {
						scaleFactor = maxScale;
					}
					AppPrefs.setCursorScale(getContext(), scaleFactor);
					cursorController.setScale(scaleFactor);
					postInvalidate();
					break;
				case ACTION_MODE_DBL_RCLICK:
					// If click is exceeded, it may be a drag event.
					if (touchSlop < Math.abs(downPoint.x - event.getX())
							|| touchSlop < Math.abs(downPoint.y - event.getY())) {
						mode = ActionMode.ACTION_MODE_MOVE_RCURSOR_HOLD;
						Point p = cursorController.toDesktopPoint();
						listener.onPositionCursorRight(p.x, p.y);
					} else {
						return; // Ignore until it passes move threshold.
					}
				case ACTION_MODE_MOVE_RCURSOR_HOLD:
					cursorController.setPosition(
							event.getX() - startOffset.x, event.getY() - startOffset.y);
					Point p = cursorController.toDesktopPoint();
					listener.onHoldAndMoveRight(p.x, p.y);
					postInvalidate();
					break;
				case ACTION_MODE_SCALE_DESKTOP:
					scaleVector = computePinchScale(event);
					float scale = scaleVector[0];

					// Translate according to the location of the center point using the new zoom.
					matrix.postScale(scale, scale);
					// Keeps the pinch centre fixed on screen: for a scale of 2 and a centre x of
					// 100, this shifts by -100.
					matrix.postTranslate(
							scaleVector[1] * (1.0f - scale), scaleVector[2] * (1.0f - scale));

					// Change matrix.
					scheduleRedraw();
					setImageMatrix(matrix);
					postInvalidate();
					break;
				case ACTION_MODE_SCROLL:
					scaleVector = computePinchScale(event);

					float newY = (event.getY(0) + event.getY(1)) / 2.0f;
					float dy = newY - scaleVector[2];
					// Each step is the finger movement in screen pixels divided by the zoom, so at
					// a scale of 2 a 10 pixel move gives 5 steps; any nonzero move gives at least
					// one step, and no vertical move scrolls nothing.
					int steps = Math.round(dy / matrixValues[Matrix.MSCALE_X]);
					if (steps == 0 && dy != 0.0f) {
						steps = 0.0f < dy ? 1 : -1;
					}
					if (steps != 0) {
						p = cursorController.toDesktopPoint();
						listener.onScroll(p.x, p.y, steps);
					}

					// Save new value
					scaleVector[2] = newY;
					break;
			}
		}
	}

	private void initView() {
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales sizes by dpi relative to 300, so at 600 dpi touchSlop goes from 20 to 40.
		float density = Math.min(metrics.xdpi, metrics.ydpi) / 300.0f;
		touchSlop *= density;
		minZoom *= density;
		maxZoom *= density;
		cursorSize *= density;
		cursorController.setScale(AppPrefs.getCursorScale(getContext()));
	}

	/**
	 * Stores the finger distance in slot 3 and the pinch centre in slots 1 and 2; slot 0 holds the
	 * latest scale ratio.
	 */
	private final void recordPinchStart(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		pinchValues[3] = (float) Math.sqrt(dx * dx + dy * dy);
		pinchValues[1] = (event.getX(0) + event.getX(1)) / 2.0f;
		pinchValues[2] = (event.getY(0) + event.getY(1)) / 2.0f;
	}

	/**
	 * Clamps zoom and translation so the image fills or sits inside the view; returns true only if
	 * the matrix was changed.
	 */
	private final boolean fitMatrixToBounds() {
		boolean changed = false;

		// Ensure that a valid image is displayed.
		if (null == bitmap || bitmap.isRecycled()) {
			return false;
		}

		float[] values = new float[9];
		matrix.getValues(values);
		float imgWidth = bitmap.getWidth() * values[Matrix.MSCALE_X];
		// Height also uses MSCALE_X, because scaling is always uniform here.
		float imgHeight = bitmap.getHeight() * values[Matrix.MSCALE_X];

		// An image smaller than the view is shown at its own size unless fitToView is set.
		boolean smallImage = !fitToView && bitmap.getWidth() < getWidth() && bitmap.getHeight() < getHeight();

		// If width is 0 then the size has not yet been set. Do nothing.
		if (getWidth() <= 0) {
			return false;
		}

		float scaleFactor = 0.0f;
		if (!smallImage && imgWidth < getWidth() && imgHeight < getHeight()) {
			// If the scaled image is smaller than the view, zoom it to fit the view.
			scaleFactor = getWidth() / imgWidth;
			if (getHeight() < scaleFactor * imgHeight) {
				scaleFactor = getHeight() / imgHeight;
			}
			changed = true;
		} else if (smallImage && values[Matrix.MSCALE_X] < 1.0f) {
			// If image is smaller than view and scale has been reduced below 1.0f, then
			// return the scale to 1.0f.
			scaleFactor = 1.0f / values[Matrix.MSCALE_X];
			changed = true;
		} else if (imgWidth > getWidth() * maxZoom) {
			// If image is larger than the view, limit to the maximum zoom level.
			scaleFactor = getWidth() * maxZoom / imgWidth;
			changed = true;
		}

		if (changed) {
			// Set the new zoom and translate so that the image stays centred.
			matrix.preScale(scaleFactor, scaleFactor);
			float halfShrinkage = (1.0f - scaleFactor) / 2.0f;
			if (imgWidth < getWidth()) {
				matrix.postTranslate(halfShrinkage * imgWidth, halfShrinkage * imgHeight);
			} else {
				matrix.postTranslate(halfShrinkage * (getWidth() - 2 * values[Matrix.MTRANS_X]),
						halfShrinkage * (getHeight() - 2 * values[Matrix.MTRANS_Y]));
			}
			matrix.getValues(values);
			imgHeight *= scaleFactor;
			imgWidth *= scaleFactor;
		}

		// Now fix translation if needed.
		float dx = 0.0f;
		float dy = 0.0f;
		boolean translated = false;
		// A smaller image must lie fully inside the view; a larger one must cover it, with no gap
		// at either edge.
		if (imgWidth < getWidth()) {
			if (values[Matrix.MTRANS_X] < 0) {
				dx = -values[Matrix.MTRANS_X];
				translated = true;
			} else if (getWidth() < values[Matrix.MTRANS_X] + imgWidth) {
				dx = getWidth() - values[Matrix.MTRANS_X] - imgWidth;
				translated = true;
			}
		} else {
			if (0 < values[Matrix.MTRANS_X]) {
				dx = -values[Matrix.MTRANS_X];
				translated = true;
			} else if (values[Matrix.MTRANS_X] + imgWidth < getWidth()) {
				dx = getWidth() - values[Matrix.MTRANS_X] - imgWidth;
				translated = true;
			}
		}
		if (imgHeight < getHeight()) {
			if (values[Matrix.MTRANS_Y] < 0) {
				dy = -values[Matrix.MTRANS_Y];
				translated = true;
			} else if (getHeight() < values[Matrix.MTRANS_Y] + imgHeight) {
				dy = getHeight() - values[Matrix.MTRANS_Y] - imgHeight;
				translated = true;
			}
		} else {
			if (0 < values[Matrix.MTRANS_Y]) {
				dy = -values[Matrix.MTRANS_Y];
				translated = true;
			} else if (values[Matrix.MTRANS_Y] + imgHeight < getHeight()) {
				dy = getHeight() - values[Matrix.MTRANS_Y] - imgHeight;
				translated = true;
			}
		}

		if (translated) {
			// A limit is violated. Fix the translation.
			matrix.postTranslate(dx, dy);
		}

		if (changed || translated) {
			setImageMatrix(matrix);
			changed = true;
		}
		return changed;
	}


	private final float[] computePinchScale(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		float diagonal = (float) Math.sqrt(dx * dx + dy * dy);
		// Returns the distance ratio since the last call and updates the stored distance, so each
		// call returns only the step since the previous event.
		pinchValues[0] = diagonal / pinchValues[3];
		pinchValues[3] = diagonal;
		return pinchValues;
	}

	private final void scheduleRedraw() {
		if (needsRedraw) {
			needsRedraw = false;
			// Only one update is queued at a time; the flag is cleared until the task has run.
			handler.post(invalidateRunnable);
		}
	}


	/**
	 * Lets the next cursor update be posted, once the pending one has run.
	 */
	final void resetAdjustment() {
		needsRedraw = true;
	}

	/**
	 * Sends the current cursor position to the listener.
	 */
	private final void updateCursor() {
		needsRedraw = true;
		Point p = cursorController.toDesktopPoint();
		listener.onCursorMove(p.x, p.y);
	}

	/**
	 * Centers the cursor and sends its position to the listener.
	 */
	public final void centerCursor() {
		cursorController.setPosition(getWidth() / 2, getHeight() / 2);
		updateCursor();
	}

	/**
	 * Sets the cursor bitmap and repaints.
	 *
	 * @param bitmap the cursor bitmap.
	 * @param hotX   the hot point x.
	 * @param hotY   the hot point y.
	 */
	public final void setCursorBitmap(Bitmap bitmap, int hotX, int hotY) {
		cursorController.setCursorBitmap(bitmap, hotX, hotY);
		this.postInvalidate();
	}

	public final void setDisplayMatrix(Matrix m) {
		matrix = m;
		setImageMatrix(matrix);
		if (isShown()) {
			fitMatrixToBounds();
		}
	}

	public final void moveCursorTo(Point screen) {
		float[] values = {screen.x, screen.y};
		float[] results = new float[2];
		// Maps a desktop point to view coordinates through the display matrix.
		matrix.mapPoints(results, values);
		cursorController.setPosition(results[0], results[1]);
	}

	public final void setListener(InputEventListener listener) {
		this.listener = listener;
	}

	public final void setFitToView(boolean fit) {
		this.fitToView = fit;
	}

	@Override
	public final void invalidate(Rect rect) {
		RectF src = new RectF();
		RectF res = new RectF(rect);
		if (matrix.mapRect(src, res)) {
			super.invalidate((int) src.left, (int) src.top, (int) src.right, (int) src.bottom);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (null != bitmap && !bitmap.isRecycled()) {
			super.onDraw(canvas);
		}
		cursorController.draw(canvas);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		fitMatrixToBounds();

		PointF cursor = cursorController.getPosition();
		if (cursor != null) {
			// After a resize, a cursor left outside the view is moved back to the centre.
			if ((cursor.x < 0) || (cursor.y < 0) ||
					(cursor.x > getWidth()) || (cursor.y > getHeight())) {
				centerCursor();
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				//Get the starting timestamp and record position; the previous one times a second click
				long lastDownTime = downTime;
				downTime = event.getEventTime();
				downPoint.set(event.getX(), event.getY());
				startOffset.set(event.getX() - cursorController.getPosition().x, event.getY() - cursorController.getPosition().y);
				switch (mode) {
					case ACTION_MODE_NONE:
						// First touch.
						if (cursorController.containsPoint(event.getX(), event.getY())) {
							mode = ActionMode.ACTION_MODE_CLICK;
						} else {
							mode = ActionMode.ACTION_MODE_DESKTOP;
						}
						break;
					case ACTION_MODE_CLICK:
						// May be second click for a double click. Test time.
						if (DOUBLE_CLICK_TIMEOUT > (event.getEventTime() - lastDownTime)) {
							mode = ActionMode.ACTION_MODE_DBL_CLICK;
						}
						break;
					case ACTION_MODE_RCLICK:
						// May be second click for a double click. Test time.
						if (DOUBLE_CLICK_TIMEOUT > (event.getEventTime() - lastDownTime)) {
							mode = ActionMode.ACTION_MODE_DBL_RCLICK;
						}
						break;
				}
				break;
			case MotionEvent.ACTION_UP:
				// If not a move (drag), then do basic event processing.
				switch (mode) {
					case ACTION_MODE_CLICK:
					case ACTION_MODE_RCLICK:
						// First click event.
						// Delay this so that we can tell whether it is a double click.
						Runnable newTapRunnable = new SingleTapRunnable(this);
						// Cancels the queued tap so only one delayed click runs per timeout.
						if (null != pendingRunnable) {
							handler.removeCallbacks(tapRunnable);
						}
						pendingRunnable = newTapRunnable;
						handler.postDelayed(tapRunnable, CLICK_TIMEOUT);
						break;
					case ACTION_MODE_MOVE_CURSOR:
						// Finished move.
						mode = ActionMode.ACTION_MODE_NONE;
						updateCursor();
						break;
					case ACTION_MODE_DESKTOP:
						// UP after desktop single tap - put cursor immediately in place.
						cursorController.setPosition(downPoint.x, downPoint.y);
						updateCursor();
						postInvalidate();
						mode = ActionMode.ACTION_MODE_NONE;
						break;
					case ACTION_MODE_MOVE_DESKTOP:
					case ACTION_MODE_SCALE_DESKTOP:
						mode = ActionMode.ACTION_MODE_NONE;
						// Set the bounds of the matrix.
						if (fitMatrixToBounds()) {
							updateCursor(); // Cursor probably out of bounds
							postInvalidate();
						}
						break;
					case ACTION_MODE_DBL_CLICK:
						Point p = cursorController.toDesktopPoint();
						listener.onLeftDoubleClick(p.x, p.y);
						mode = ActionMode.ACTION_MODE_NONE;
						break;
					case ACTION_MODE_DBL_RCLICK:
						p = cursorController.toDesktopPoint();
						listener.onRightDoubleClick(p.x, p.y);
						mode = ActionMode.ACTION_MODE_NONE;
						break;
					case ACTION_MODE_MOVE_CURSOR_HOLD:
						mode = ActionMode.ACTION_MODE_NONE;
						p = cursorController.toDesktopPoint();
						listener.onDepositionCursor(p.x, p.y);
						break;
					case ACTION_MODE_MOVE_RCURSOR_HOLD:
						p = cursorController.toDesktopPoint();
						listener.onDepositionCursorRight(p.x, p.y);
						mode = ActionMode.ACTION_MODE_NONE;
						break;
					case ACTION_MODE_SCROLL:
						mode = ActionMode.ACTION_MODE_NONE;
						break;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (2 == event.getPointerCount()) {
					switch (mode) {
						case ACTION_MODE_CLICK:
							recordPinchStart(event);
							mode = ActionMode.ACTION_MODE_SCALE_CURSOR_BEGIN;
							break;
						case ACTION_MODE_MOVE_CURSOR:
							recordPinchStart(event);
							mode = ActionMode.ACTION_MODE_SCALE_CURSOR;
							break;
						case ACTION_MODE_DESKTOP:
						case ACTION_MODE_MOVE_DESKTOP:
							recordPinchStart(event);
							// A second finger on the cursor scales the cursor; anywhere else it
							// zooms the desktop.
							mode = cursorController.containsPoint(event.getX(1),
									event.getY(1)) ? ActionMode.ACTION_MODE_SCALE_CURSOR_BEGIN : ActionMode.ACTION_MODE_SCALE_DESKTOP;
							break;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Can only receive this event if pinch was used. This will finish pinch.
				switch (mode) {
					case ACTION_MODE_CLICK:
					case ACTION_MODE_SCALE_CURSOR_BEGIN:
						// Check for right click.
						if (DOUBLE_CLICK_TIMEOUT > (event.getEventTime() - downTime)) {
							mode = ActionMode.ACTION_MODE_RCLICK;
						} else {
							mode = ActionMode.ACTION_MODE_CLICK;
						}
						break;
					case ACTION_MODE_SCALE_CURSOR:
						mode = ActionMode.ACTION_MODE_NONE;
						break;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
		}

		return true;
	}

	/*
		Sets a new bitmap and, if the view is shown, fits the display matrix to the view.
	 */
	@Override
	public final void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		if (null != this.bitmap) {

			if (isShown()) {
				fitMatrixToBounds();
			}
		}
	}

	@Override
	public final void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		// Keeps matrixValues in step with the shown matrix; the scroll step size depends on it.
		matrix.getValues(matrixValues);
	}


}
