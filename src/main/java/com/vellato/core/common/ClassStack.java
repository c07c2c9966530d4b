/*
 * Reports classes on the current call stack using SecurityManager.getClassContext, whose index 0
 * is the class of the method that calls it. Each static helper builds a fresh instance and offsets
 * into that array past its own frames, so results describe the helper's caller and the frames
 * above it. The external-caller lookups skip frames whose class names start with any of the given
 * prefixes and return the first other class, or null.
 */
package com.vellato.core.common;

@SuppressWarnings("unchecked")
public class ClassStack extends SecurityManager implements Const
{
   /**
    * Index of the first ClassStack frame the constructor sees. It is static and stays fixed after
    * the first construction; the value is -1 until then.
    */
   static int m_iIdxThis = -1;

   ClassStack()
   {
      if (m_iIdxThis >= 0) return;
      Class stack[] = getClassContext();
      Class<?> thisCls = getClass();

      for (int i = 0; i < stack.length; i++)
         if (stack[i].equals(thisCls))
         {
            m_iIdxThis = i;
            break;
         }
   }

   Class<?>[] getStackNotStatic()
   {
      Class totalStack[] = getClassContext();
      // 2 + m_iIdxThis skips this method's frame and the static getStack frame. Example: with
      // m_iIdxThis 0 and 6 frames, the copy holds the last 4.
      Class subStack[] =
         new Class[totalStack.length - 2 - m_iIdxThis];
      for (int i = 2 + m_iIdxThis; i < totalStack.length; i++)
         subStack[i - 2 - m_iIdxThis] = totalStack[i];
      return subStack;
   }

   Class<?> getClassNoStatic(int level)
   {
      Class totalStack[] = getClassContext();

      // Returns null when the index 1 + level + m_iIdxThis would fall past the end of the stack.
      if (totalStack.length < 2 + level + m_iIdxThis) return null;
      return totalStack[1 + level + m_iIdxThis]; // 0 is this class
   }

   public Class<?> getExternalCallerClassNoStatic(String strCurrPackage)
   {
      Class totalStack[] = getClassContext();

      if (totalStack.length < 3) return null;
      // Starts at 2 to skip this method and the static helper that called it.
      for (int i = 2; i < totalStack.length; i++)
         if (!totalStack[i].getName().startsWith(strCurrPackage)) 
            return totalStack[i];
      return null;
   }
   
   public Class<?> getExternalCallerClassNoStatic(String[] arrCurrPackage)
   {
      Class totalStack[] = getClassContext();

      if (totalStack.length < 3) return null;
      for (int i = 2; i < totalStack.length; i++) {
         int j = 0;
         for (j = 0; j < arrCurrPackage.length; j++) {
            if (totalStack[i].getName().startsWith(arrCurrPackage[j]))
               break;
         }
         // j reaches the array length only when no prefix matched this frame's class name.
         if (j >= arrCurrPackage.length) return totalStack[i];
      }
      return null;
   }
   
   @SuppressWarnings("nls")
   public static Class<?>[] getStack()
   {
      return new ClassStack().getStackNotStatic();
   }
   @SuppressWarnings("nls")
   public static Class<?> getClass(int level)
   {
      return new ClassStack().getClassNoStatic(level+1); // 0 is this class
   }
   @SuppressWarnings("nls")
   public static Class<?> getCurrClass()
   {
      // Level 1 selects two frames past the first ClassStack frame, the method that called
      // getCurrClass; getCallerClass goes one frame further.
      return new ClassStack().getClassNoStatic(1); // 0 is this class
   }
   @SuppressWarnings("nls")
   public static Class<?> getCallerClass()
   {
      return new ClassStack().getClassNoStatic(2);
   }
   
   @SuppressWarnings("nls")
   public static Class<?> getExternalCallerClass()
   {
      // The core package prefix is included, so a call from inside core classes reports the first
      // class outside them.
      String arr[] = { "sun.", "java.", "javax.", "com.vellato.core." };
      return new ClassStack().getExternalCallerClassNoStatic(arr);
   }
   @SuppressWarnings("nls")
   public static Class<?> getExternalCallerClass(String pkgName)
   {
      String arr[] = { "sun.", "java.", "javax.", pkgName};
      return new ClassStack().getExternalCallerClassNoStatic(arr);
   }
}
