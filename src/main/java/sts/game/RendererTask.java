/*
 * A Runnable that defers one of six Renderer static actions, chosen by an integer kind fixed at
 * construction.
 */
package sts.game;

public final class RendererTask implements Runnable
{
   public final GameActivity.Renderer renderer;
   public final int kind;
   
   public RendererTask(GameActivity.Renderer renderer, int kind)
   {
      this.kind = kind;
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // Kinds 0 to 4 map in order to exit, Google sign-in, idle enable, notification token request
      // and text input cancel. Any other value, negative ones included, disables idle.
      switch(kind)
      {
         case 0:
            GameActivity.Renderer.runExit(renderer);
            break;
         case 1:
            GameActivity.Renderer.runGoogleAuthLogin(renderer);
            break;
         case 2:
            GameActivity.Renderer.runEnableIdle(renderer);
            break;
         case 3:
            GameActivity.Renderer.runRequestNotificationToken(renderer);
            break;
         case 4:
            GameActivity.Renderer.runCancelTextInput(renderer);
            break;
         default:
            GameActivity.Renderer.runDisableIdle(renderer);
      }
   }
}
