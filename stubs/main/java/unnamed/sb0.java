// Stand-in for a Firebase task: a result or failure that arrives once, and the listeners that run
// when it does.
package unnamed;

import java.util.ArrayList;

public class sb0
{
   public interface Listener
   {
      void onComplete(sb0 task);
   }

   private final ArrayList<Listener> m_listeners = new ArrayList<>();
   private boolean m_complete;
   private Object m_result;
   private Exception m_exception;

   public void a(Listener listener)
   {
      synchronized(this)
      {
         if(!m_complete)
         {
            m_listeners.add(listener);
            return;
         }
      }
      listener.onComplete(this);
   }

   public synchronized boolean h()
   {
      return m_complete && m_exception == null;
   }

   public synchronized Object f()
   {
      return m_result;
   }

   void complete(Object result, Exception exception)
   {
      synchronized(this)
      {
         m_result = result;
         m_exception = exception;
         m_complete = true;
      }
      for(Listener listener : m_listeners)
         listener.onComplete(this);
      m_listeners.clear();
   }
}
