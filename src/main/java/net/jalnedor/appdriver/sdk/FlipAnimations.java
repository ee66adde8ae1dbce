/*
 * Sets a ViewFlipper's in and out animations from one of ten numbered effects. The effects include
 * scaling, sliding, a 3D turn and a fade. Offsets and pivots come from the flipper's current size,
 * read at call time. Until layout the size is 0, so pivots and slide distances collapse to the
 * top-left corner. Any other type number clears both animations.
 */
package net.jalnedor.appdriver.sdk;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class FlipAnimations
{
  public static final int SCALE_ZOOM = 1;
  public static final int SLIDE_VERTICAL = 2;
  public static final int SLIDE_HORIZONTAL_SPIN = 3;
  public static final int ROTATE_3D = 4;
  public static final int SCALE_CENTER = 5;
  public static final int SCALE_ORIGIN = 6;
  public static final int SCALE_FULL_SIZE = 7;
  public static final int SLIDE_FROM_RIGHT = 8;
  public static final int SLIDE_FROM_LEFT = 9;
  public static final int FADE = 10;

  public void applyAnimation(ViewFlipper flipper, int inDuration, int outDuration, int type)
  {
    // Half the width and height give the flipper's centre, used as the pivot for ROTATE_3D and
    // SCALE_CENTER.
    float width = flipper.getWidth()/2.0f;
    float height = flipper.getHeight()/2.0f;

    switch (type)
    {
      case SCALE_ZOOM: //1
      {
              // Without pivot arguments the scale runs about the view's top-left corner. The new
              // view shrinks from double size to normal, while the old one shrinks to half.
              Animation animIn = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f);
              animIn.setInterpolator(new AccelerateDecelerateInterpolator());
              animIn.setDuration(inDuration);
              Animation animOut = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
              animOut.setInterpolator(new AccelerateDecelerateInterpolator());
              animOut.setDuration(outDuration);

              flipper.setInAnimation(animIn);
              flipper.setOutAnimation(animOut);
      }
      break;
      case SLIDE_VERTICAL: //2
      {
              // Offsets are in pixels: the new view rises from 50 below its place, and the old one
              // moves 50 upward as it leaves.
              Animation animIn = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0.0f);
              animIn.setInterpolator(new AccelerateDecelerateInterpolator());
              animIn.setDuration(inDuration);
              Animation animOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
              animOut.setInterpolator(new AccelerateDecelerateInterpolator());
              animOut.setDuration(outDuration);

              flipper.setInAnimation(animIn);
              flipper.setOutAnimation(animOut);
      }
      break;
      case SLIDE_HORIZONTAL_SPIN://3
      {
              // The new view slides in from 360 pixels to the right; the old one leaves 360 pixels
              // to the left.
              Animation animIn = new TranslateAnimation(360.0f, 0.0f, 0.0f, 0.0f);
              animIn.setInterpolator(new AccelerateDecelerateInterpolator());
              animIn.setDuration(inDuration);
              Animation animOut = new TranslateAnimation(0.0f, -360.0f, 0.0f, 0.0f);
              animOut.setInterpolator(new AccelerateDecelerateInterpolator());
              animOut.setDuration(outDuration);

              flipper.setInAnimation(animIn);
              flipper.setOutAnimation(animOut);
      }
      break;
      case ROTATE_3D: //4
      {
              // Rotate3dAnimation gets the turn angles in degrees, from 270 to 360 for the
              // entering view and back for the leaving one, with the centre computed above.
              final Rotate3dAnimation in = new Rotate3dAnimation(270, 360, width, height, 0.0f, true);
              in.setDuration(inDuration);
              final Rotate3dAnimation out = new Rotate3dAnimation(360, 270, width, height, 0.0f, true);
              out.setDuration(inDuration);
              
              flipper.setInAnimation(in);
              flipper.setOutAnimation(out);
      }
      break;
      case SCALE_CENTER: //5
      {
              // Both views scale between 0 and full size about the centre. For a 480x320 flipper
              // the pivot is (240, 160).
              ScaleAnimation in = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, width, height);
              in.setDuration(inDuration);
              ScaleAnimation out = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, width, height);
              out.setDuration(inDuration);
              flipper.setInAnimation(in);
              flipper.setOutAnimation(out);
      }
      break;
      case SCALE_ORIGIN: //6
      {
              // Pivot (0, 0) makes the view grow from and shrink into the top-left corner.
              ScaleAnimation in = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f);
              in.setDuration(inDuration);
              ScaleAnimation out = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f);
              out.setDuration(inDuration);
              flipper.setInAnimation(in);
              flipper.setOutAnimation(out);
      }
      break;
      case SCALE_FULL_SIZE: //7
      {
              // Passing the full width and height puts the pivot at the bottom-right corner.
              ScaleAnimation animIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, flipper.getWidth(), flipper.getHeight());
              animIn.setDuration(inDuration);
              ScaleAnimation animOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, flipper.getWidth(), flipper.getHeight());
              animOut.setDuration(inDuration);
              flipper.setInAnimation(animIn);
              flipper.setOutAnimation(animOut);
      }
      break;
      case SLIDE_FROM_RIGHT: //8
            TranslateAnimation rightIn;
              // Starts one flipper-width to the right and ends in place; the outgoing view moves
              // right by the same width.
              rightIn = new TranslateAnimation(flipper.getWidth(), 0.0f, 0.0f, 0.0f);
              rightIn.setDuration(inDuration);

              TranslateAnimation rightOut;
              rightOut = new TranslateAnimation(0.0f, flipper.getWidth(), 0.0f, 0.0f);
              rightOut.setDuration(inDuration);

              flipper.setInAnimation(rightIn);
              flipper.setOutAnimation(rightOut);
      break;
      case SLIDE_FROM_LEFT: //9
            TranslateAnimation leftIn;
              // Mirror of SLIDE_FROM_RIGHT, using negative widths so both views move from and
              // toward the left edge.
              leftIn = new TranslateAnimation(-flipper.getWidth(), 0.0f, 0.0f, 0.0f);
              leftIn.setDuration(inDuration);

              TranslateAnimation leftOut;
              leftOut = new TranslateAnimation(0.0f, -flipper.getWidth(), 0.0f, 0.0f);
              leftOut.setDuration(inDuration);

              flipper.setInAnimation(leftIn);
              flipper.setOutAnimation(leftOut);
      break;
      case FADE: //10
      {
             // Cross-fade: the new view's alpha runs from 0 to 1 and the old one's from 1 to 0.
             AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
             animIn.setDuration(inDuration);
             AlphaAnimation animOut= new AlphaAnimation(1.0f, 0.0f);
             animOut.setDuration(inDuration);
              flipper.setInAnimation(animIn);
              flipper.setOutAnimation(animOut);
      }
      break;
      default:
      {
              // Unknown types clear the flipper's animations
              flipper.setInAnimation(null);
              flipper.setOutAnimation(null);
        }
      break;
      }

  }
}
