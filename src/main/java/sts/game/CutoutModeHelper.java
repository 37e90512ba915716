/*
 * Static setters that each overwrite the layoutInDisplayCutoutMode field of the given window
 * layout parameters with one platform cutout mode: always, never or short edges.
 */
package sts.game;

import android.view.WindowManager;

public abstract class CutoutModeHelper
{
   public static void setAlwaysCutoutMode(WindowManager.LayoutParams params)
   {
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
   }

   public static void setNeverCutoutMode(WindowManager.LayoutParams params)
   {
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
   }

   public static void setShortEdgesCutoutMode(WindowManager.LayoutParams params)
   {
      params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
   }
}
