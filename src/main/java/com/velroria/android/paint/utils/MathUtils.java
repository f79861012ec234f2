/*
 * Tests whether a point lies inside a triangle by checking that it is on the same side of all
 * three edges. The side is taken from the sign of a 2D cross product.
 */
package com.velroria.android.paint.utils;

import android.graphics.PointF;

public class MathUtils {

    public static boolean pointInTriangle(
            PointF p,
            PointF a,
            PointF b,
            PointF c)
    {
        // A zero product, for a point on an edge, counts as not negative. Example: triangle
        // (0,0),(4,0),(0,4) with p=(1,1) gives products 4, 8 and 4. All three are positive, so the
        // method returns true.
        boolean b1 = crossProduct(p, a, b) < 0.0f;
        boolean b2 = crossProduct(p, b, c) < 0.0f;
        boolean b3 = crossProduct(p, c, a) < 0.0f;
        return b1 == b2 && b2 == b3;
    }

    private static float crossProduct(PointF p, PointF a, PointF b)
    {
        return crossProduct(p.x, p.y, a.x, a.y, b.x, b.y);
    }

    private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
    }
}
