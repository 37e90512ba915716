// Stand-in for a Firebase task completion source: the task its owner completes.
package unnamed;

public class tb0
{
   public final sb0 a = new sb0();
}
