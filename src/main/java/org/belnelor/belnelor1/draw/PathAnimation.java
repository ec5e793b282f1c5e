package org.belnelor.belnelor1.draw;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/*
 * Class: PathAnimation
 * Purpose: Moves the animated view along a path.
 */
public class PathAnimation extends Animation {
	private PathMeasure measure;
    private float[] pos = new float[2];
    
    /*
     * Function: PathAnimation()
     * Purpose: Constructor
     */
    public PathAnimation(Path path) 
    {
        measure = new PathMeasure(path, false);
    }
    
    /*
     * Function: applyTransformation()
     * Purpose: Translates to the point on the path matching the interpolated time.
     */
	protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
        // Maps interpolated time 0..1 to a distance along the path; e.g. a 200 long path at 0.25
        // gives the point 50 along it.
        measure.getPosTan(measure.getLength() * interpolatedTime, pos, null);
        // Only translation is applied; the tangent is not requested, so the view is not rotated
        // along the path.
        t.getMatrix().setTranslate(pos[0],pos[1]);
    }
}
