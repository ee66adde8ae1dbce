/*
 * Interpolates the angle linearly. For 0 to 90 degrees at time 0.5 the view turns 45 degrees and
 * is pushed half of depthZ back. The camera is created in initialize, so applyTransformation
 * relies on the animation framework having called initialize first.
 */
package net.jalnedor.appdriver.sdk;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis through its centre point, moving it depthZ away while it turns
 * (towards it again when reverse is false).
 */
class Rotate3dAnimation extends Animation
{
	private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
	private final boolean reverse;
	private Camera camera;

	Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		camera.save();
		// When reverse is true the depth grows from 0 to depthZ over the run, and when it is false
		// it shrinks from depthZ to 0.
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? interpolatedTime : 1.0f - interpolatedTime));
		camera.rotateY(degrees);
		Matrix matrix = t.getMatrix();
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the matrix by minus the centre before and plus the centre after makes the
		// rotation pivot on centerX and centerY instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
