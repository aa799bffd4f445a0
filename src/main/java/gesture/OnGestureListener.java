/*
 * Callbacks that a detector fires for each drag step, for a fling at release, and for a scale
 * change together with its focus point.
 */
package gesture;

public interface OnGestureListener {

    public abstract void onDrag(float dx, float dy);

    public abstract void onFling(float startX, float startY, float velocityX, float velocityY);

    public abstract void onScale(float scaleFactor, float focusX, float focusY);
}
