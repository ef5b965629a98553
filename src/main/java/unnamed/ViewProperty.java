/*
 * Adapts one Property class to several animated targets, chosen by kind. Kinds 0 and 1 update a
 * PendingLayout's corners, 2 to 4 move a View's bounds, 5 sets a switch thumb, 6 sets transition
 * alpha, and any other value handles clip bounds.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;


/**
 * Property selected by kind: pending or direct view bounds, switch thumb position,
 * transition alpha or clip bounds.
 */
public final class ViewProperty extends Property {
  /**
   * Fixed at construction. The same kind switch appears in both set and get, so the two must be
   * changed together.
   */
  public final int kind;

  public ViewProperty(Class cls, String name, final int kind) {
    super(cls, name);
    this.kind = kind;
  }

  @Override
  public void set(Object target, Object value) {
    switch (kind) {
      // Stores the rounded top-left and counts the call. The view is laid out only when top-left
      // and bottom-right calls are equal, so two animators produce one combined layout. For
      // example, counts (1,0) do nothing, then (1,1) lays out and resets both to 0.
      case 0:
        PendingLayout viewBoundsHolder = (PendingLayout) target;
        PointF left = (PointF) value;
        viewBoundsHolder.left = Math.round(left.x);
        viewBoundsHolder.top = Math.round(left.y);
        viewBoundsHolder.topLeftCalls++;
        if (viewBoundsHolder.topLeftCalls == viewBoundsHolder.bottomRightCalls) {
          ViewCompatHelper.setLeftTopRightBottom(
              viewBoundsHolder.view,
              viewBoundsHolder.left,
              viewBoundsHolder.top,
              viewBoundsHolder.right,
              viewBoundsHolder.bottom);
          viewBoundsHolder.topLeftCalls = 0;
          viewBoundsHolder.bottomRightCalls = 0;
        }
        break;
      // Mirror of kind 0 for the bottom-right corner, sharing the same pair of counters.
      case 1:
        viewBoundsHolder = (PendingLayout) target;
        PointF right = (PointF) value;
        viewBoundsHolder.right = Math.round(right.x);
        viewBoundsHolder.bottom = Math.round(right.y);
        viewBoundsHolder.bottomRightCalls++;
        if (viewBoundsHolder.topLeftCalls == viewBoundsHolder.bottomRightCalls) {
          ViewCompatHelper.setLeftTopRightBottom(
              viewBoundsHolder.view,
              viewBoundsHolder.left,
              viewBoundsHolder.top,
              viewBoundsHolder.right,
              viewBoundsHolder.bottom);
          viewBoundsHolder.topLeftCalls = 0;
          viewBoundsHolder.bottomRightCalls = 0;
        }
        break;
      // Keeps the view's current left and top and moves only right and bottom. Math.round turns
      // 10.5 into 11.
      case 2:
        View view = (View) target;
        PointF bottomRight = (PointF) value;
        ViewCompatHelper.setLeftTopRightBottom(
            view,
            view.getLeft(),
            view.getTop(),
            Math.round(bottomRight.x),
            Math.round(bottomRight.y));
        break;
      case 3:
        view = (View) target;
        PointF topLeft = (PointF) value;
        ViewCompatHelper.setLeftTopRightBottom(
            view,
            Math.round(topLeft.x),
            Math.round(topLeft.y),
            view.getRight(),
            view.getBottom());
        break;
      // Moves the view while keeping its size. Position (10.4, 20.6) on a 100x50 view gives left
      // 10, top 21, right 110 and bottom 71.
      case 4:
        view = (View) target;
        PointF position = (PointF) value;
        int l = Math.round(position.x);
        int t = Math.round(position.y);
        ViewCompatHelper.setLeftTopRightBottom(view, l, t, l + view.getWidth(), t + view.getHeight());
        break;
      // The value is unboxed to a float, so a null value throws NullPointerException.
      case 5:
        SwitchCompat switchCompat = (SwitchCompat) target;
        float position2 = (float) value;
        switchCompat.setThumbPosition(position2);
        break;
      case 6:
        view = (View) target;
        float alpha = (float) value;
        ViewCompatHelper.IMPL.setTransitionAlpha(view, alpha);
        break;
      // Covers every kind above 6 and any negative kind.
      default:
        view = (View) target;
        Rect rect = (Rect) value;
        view.setClipBounds(rect);
    }
  }

  @Override
  public Object get(Object target) {
    // Kinds 0 to 4 return null after the cast, so a wrong target type still throws
    // ClassCastException. Only kinds 5, 6 and the default read a real value.
    switch (kind) {
      case 0: {
        PendingLayout viewBoundsHolder = (PendingLayout) target;
        return null;
      }
      case 1: {
        PendingLayout viewBoundsHolder = (PendingLayout) target;
        return null;
      }
      case 2: {
        View view = (View) target;
        return null;
      }
      case 3: {
        View view = (View) target;
        return null;
      }
      case 4: {
        View view = (View) target;
        return null;
      }
      case 5: {
        SwitchCompat switchCompat = (SwitchCompat) target;
        return switchCompat.mThumbPosition;
      }
      case 6: {
        View view = (View) target;
        return ViewCompatHelper.IMPL.getTransitionAlpha(view);
      }
      default: {
        View view = (View) target;
        return view.getClipBounds();
      }
    }
  }
}
