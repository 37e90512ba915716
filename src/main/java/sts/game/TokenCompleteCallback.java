package sts.game;

import unnamed.PendingTask;
import unnamed.TaskCompleteListener;
import unnamed.TaskListener;

/**
 * Forwards task completion to PushTokenRequestTask. The task must be that type, or the cast fails
 * on completion.
 */
public final class TokenCompleteCallback implements TaskListener, TaskCompleteListener
{
   public final Object task;
   
   public TokenCompleteCallback(Object task)
   {
      this.task = task;
   }

   @Override
   public final void onComplete(PendingTask result)
   {
      GameActivity.PushTokenRequestTask.runOnTokenComplete((GameActivity.PushTokenRequestTask)task, result);
   }
}
