/*
 * Turns a fling into one of four directions and hands that direction to onSwipe. onFling measures
 * the angle from the first touch to the last with angleBetween, and Direction.fromAngle then maps
 * that angle into four sectors. The fling velocities are not used.
 */
package app.callrecorder;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{

    public enum Direction
    {
        up, down, left, right;

        /**
         * Expects an angle in [0, 360). Boundaries are half-open: 45 gives up, 135 gives left, 225
         * gives down and 315 gives right. Anything not caught by the first three tests, 135 up to
         * 225, is left.
         */
        public static Direction fromAngle(double angle)
        {
            if (isInRange(angle, 45, 135))
            {
                return Direction.up;
            }
            else if (isInRange(angle, 0, 45) || isInRange(angle, 315, 360))
            {
                return Direction.right;
            }
            else if (isInRange(angle, 225, 315))
            {
                return Direction.down;
            }
            else
            {
                return Direction.left;
            }

        }

        /**
         * True when init <= angle < end; the end value itself is excluded.
         */
        public static boolean isInRange(double angle, float init, float end)
        {
            return (angle >= init) && (angle < end);
        }
    }

    /**
     * Screen y grows downward, so y1 - y2 flips it to make upward moves positive. Adding π,
     * converting to degrees, adding 180 and taking % 360 maps atan2's range onto [0, 360). For
     * example, a move from (0,0) to (10,0) gives 0°, which is right. A move from (0,0) to (0,-10)
     * gives atan2(10,0) = π/2, then 270 + 180 = 450, and 450 % 360 = 90, which is up.
     */
    public double angleBetween(float x1, float y1, float x2, float y2)
    {
        // angle in degrees
        return ((Math.atan2(y1 - y2, x2 - x1) + Math.PI) * 180 / Math.PI + 180) % 360;
    }

    public boolean onSwipe(Direction direction)
    {
        throw null;
    }

    public Direction directionBetween(float x1, float y1, float x2, float y2)
    {
        double angle = angleBetween(x1, y1, x2, y2);
        return Direction.fromAngle(angle);
    }

    /**
     * Returns false without calling onSwipe when either event is null; otherwise it returns
     * onSwipe's result.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e1 != null && e2 != null)
        {
            final Direction swipeDirection = directionBetween(e1.getX(), e1.getY(), e2.getX(), e2.getY());
            return onSwipe(swipeDirection);
        }
        return false;
    }
}
