package com.pritevik.emotion.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 * 图片反转动画.
 *
 */
public class Rotate3dAnimation extends Animation {
    private static final String logTag = "EmotionRotate3dAnimation";
    private final float fromDegrees;
    private final float toDegrees;
    private final float depth;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private Camera camera;


    /***
     * creates a 3d rotating animation
     * @param fromDegrees represents the start angle of the rotation
     * @param toDegrees represents the end angle of the rotation  
     * @param centerX is the pivot point center on the x
     * @param centerY is the pivot point center on the y
     * @param depth is the z location of the camera
     * @param reverse is stored but not used by the transformation
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        //create the parameters from constructor parameters
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = centerX;
        this.pivotY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The Camera is created here, so applyTransformation relies on the framework calling
        // initialize before the first frame.
        super.initialize(width, height, parentWidth, parentHeight);
        //instantiate the camera for 3d animation
        camera = new Camera();
    }

    //apply the transformation on the animation
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        //get the calculated middle angle
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        
        float centerX = pivotX;
        float centerY = pivotY;
        
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        
        camera.setLocation(0, 0, depth);
        // The camera is reused across frames, so save and restore keep each frame's rotation from
        // adding onto the previous one.
        camera.save();
        //rotate the camera on the y axis
        camera.rotateY(degrees);
        //update the matrix with the rotated camera
        camera.getMatrix(matrix);
        //reset the camera
        camera.restore();
        //pre-compound the matrix 
        float dx = -centerX;
        float dy = -centerY;
        // Moving the pivot to the origin before the rotation and back afterwards makes the turn
        // happen about (pivotX, pivotY) instead of the top-left corner.
        matrix.preTranslate(dx, dy);
        //post-compound the matrix 
        matrix.postTranslate(centerX, centerY);
    }
}
