/*
 * Moves a view along a quadratic Bezier curve from a start point to an end point, with the corner
 * (startX, endY) as control point so the path bows instead of running straight. The constructors
 * only store raw values and their dimension types. initialize resolves those values against the
 * view and parent sizes and builds the three points. applyTransformation then evaluates the curve
 * at each frame's time and sets the result as a translation. initialize must run before any frame,
 * because the points stay null until it does.
 */
package com.pritevik.emotion.util;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

@SuppressWarnings("unused")
public class BezierTranslateAnimation extends Animation {

    /**
     * Dimension types (ABSOLUTE or the relative types from Animation) that tell resolveSize how to
     * read the matching raw value.
     */
    private int startXType = ABSOLUTE;

    private int endXType = ABSOLUTE;

    private int startYType = ABSOLUTE;

    private int endYType = ABSOLUTE;

    private float startX = 0.0f;

    private float endX = 0.0f;

    private float startY = 0.0f;

    private float endY = 0.0f;

    private PointF startPoint;
    private PointF endPoint;
    private PointF controlPoint;
    private float resolvedStartX;
    private float resolvedStartY;
    private float resolvedEndX;
    private float resolvedEndY;

    /**
     * 
     * <br> 起始点，控制点，结束点
     * （startX, startY) (startX, endY) (endX, endY)
     * startX,endX,startY,endY分别是起始点和结束点的 横纵坐标
     */
    public BezierTranslateAnimation(int fromXType, float fromXValue,
            int toXType, float toXValue, int fromYType, float fromYValue,
            int toYType, float toYValue) {
        startX = fromXValue;
        endX = toXValue;
        startY = fromYValue;
        endY = toYValue;

        startXType = fromXType;
        endXType = toXType;
        startYType = fromYType;
        endYType = toYType;
    }

    /**
     * All four types are ABSOLUTE, so the values are taken as pixel offsets.
     */
    public BezierTranslateAnimation(float fromXValue, float toXValue,
            float fromYValue, float toYValue) {
        startX = fromXValue;
        endX = toXValue;
        startY = fromYValue;
        endY = toYValue;

        startXType = ABSOLUTE;
        endXType = ABSOLUTE;
        startYType = ABSOLUTE;
        endYType = ABSOLUTE;
    }

    /**
     * 根据时间（0.0到1.0之间的百分比）来改变位置
     * 
     * @param interpolatedTime 通常是由{@link Interpolator}定义的的时间值。
     * @param t 转换
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start (0,0), end (100,200) and control (0,200) at time 0.5 give x = 0.25*0 +
        // 0.5*0 + 0.25*100 = 25 and y = 0 + 0.5*200 + 0.25*200 = 150, so y runs ahead of x.
        float x = bezierPoint(interpolatedTime, startPoint.x, controlPoint.x,
                endPoint.x);
        float y = bezierPoint(interpolatedTime, startPoint.y, controlPoint.y,
                endPoint.y);
        t.getMatrix().setTranslate(x, y);

    }

    /**
     * 初始化变量
     */
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {

        super.initialize(width, height, parentWidth, parentHeight);

        resolvedStartX = resolveSize(startXType, startX, width, parentWidth);
        resolvedEndX = resolveSize(endXType, endX, width, parentWidth);

        resolvedStartY = resolveSize(startYType, startY, height, parentHeight);
        resolvedEndY = resolveSize(endYType, endY, height, parentHeight);

        startPoint = new PointF(resolvedStartX, resolvedStartY);
        endPoint = new PointF(resolvedEndX, resolvedEndY);
        controlPoint = new PointF(resolvedStartX, resolvedEndY);
    }

    /**
     * @param time时间的百分比
     * @param point1起始点位置的一个坐标点，
     * @param point2控制点的一个坐标点，
     * @param point3结束点的一个坐标点，
     * @return 开发者可以从time,point1,point2,point3中计算出的最终坐标点
     */
    private long bezierPoint(float time, float point1, float point2,
            float point3) {
        // Quadratic Bezier B(t) = (1-t)^2*p1 + 2(1-t)t*p2 + t^2*p3, rounded to a whole pixel. t =
        // 0 gives p1 and t = 1 gives p3.
        return Math.round(Math.pow(1 - time, 2) * point1 + 2 * (1 - time)
                * time * point2 + Math.pow(time, 2) * point3);

    }
}
