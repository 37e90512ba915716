/*
 * Completion listener for a Play services task. It hands the finished task, together with the
 * stored request object cast to PushTokenRequestTask, to runOnTokenComplete.
 */
package sts.game;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.TaskListener;

public final class TokenCompleteCallback implements TaskListener, OnCompleteListener
{
   public final Object task;
   
   public TokenCompleteCallback(Object task)
   {
      this.task = task;
   }

   @Override
   public final void onComplete(Task result)
   {
      GameActivity.PushTokenRequestTask.runOnTokenComplete((GameActivity.PushTokenRequestTask)task, result);
   }
}
