/*
 * Animation that spins a view about the vertical axis through a given centre, from 180 to 360
 * degrees, while a Camera brings it from 310 units deep forward to the screen plane. initialize
 * creates the Camera, so it must run before any frame is applied. Each frame builds the rotation
 * in the Camera and copies it into the transformation matrix. The matrix is then shifted so the
 * turn pivots on centerX and centerY.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3DAnimation extends Animation
{
    private final float centerX;
    private Camera camera;
    private final float centerY;
    private final float depth;
    private final float fromDegrees;
    private final boolean reverse;
    private final float toDegrees;

    public Rotate3DAnimation(float centerX, float centerY)
    {
        fromDegrees = 180F;
        toDegrees = 360F;
        this.centerX = centerX;
        this.centerY = centerY;
        depth = 310F;
        reverse = false;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        // Example: at interpolatedTime 0.5 the angle is 180 + 180 * 0.5 = 270 and, with reverse
        // false, the depth is 310 * 0.5 = 155.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float pivotX = centerX;
        float pivotY = centerY;

        Camera camera1 = camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's translate and rotate from piling onto the next frame.
        camera1.save();

        if (reverse)
        {
            camera1.translate(0.0F, 0.0F, depth * interpolatedTime);
        } else
        {
            camera1.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
        }

        camera1.rotateY(degrees);
        camera1.getMatrix(matrix);
        camera1.restore();

        // Moving the pivot to the origin before the camera transform and back after it makes the
        // rotation centre the given point instead of the view's corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
