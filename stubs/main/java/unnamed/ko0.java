// Stand-in for Firebase's task helpers: f makes a task that has failed with the given exception.
package unnamed;

public class ko0
{
   public static sb0 f(Exception exception)
   {
      sb0 task = new sb0();
      task.complete(null, exception);
      return task;
   }
}
