/*
 * Reads a configuration file that describes a number of tasks and runs them in order, all from
 * within the constructor. A first pass reads each task's class, method, typed arguments and
 * classpath into parallel arrays indexed by task number; a second pass runs the tasks. A task with
 * an empty class and the method "jar" is started from the Main-Class and Class-Path in its jar's
 * manifest. Any other task has its class loaded through a TLocClassLoader over jar: URLs, and the
 * named static method is called by reflection. TLocClassLoader loads pl.com.galnolix classes from
 * its own URLs before asking the parent loader.
 */
package eu.galnolix.verupdate.launcher;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;

public class JLauncher {
   /**
    * Fixed version string; nothing in this class reads it.
    */
   public static String getApplicationVersion() {
      return "7.6.62.136";
   }
   public static String getApplicationDate() {
      return "20201101";
   }
   /**
    * @param args the command line arguments
    */
   public static void main(String[] args) throws Exception {
      // args[0] is the configuration file path; with no arguments the launcher returns without
      // doing anything, and any extra arguments are ignored.
      if (args.length == 0) {
         return;
      }
      
      // The constructor does all the loading and running, so the instance is not needed
      // afterwards.
      JLauncher locLauncher = new JLauncher(args[0]);
   }
   
   /**
    * Pairs a declared parameter type, which the getMethod lookup uses, with the value that invoke
    * passes.
    */
   private class TLocArgDesc {
     private Class  locClass;
     private Object locVal;

     TLocArgDesc(Class pClass, Object pVal) {
       locClass = pClass;
       locVal   = pVal;
     }

     Class getArgClass() {
       return locClass;
     }

     Object getArgVal() {
	return locVal;
     }
   }

   /**
    * Reads every task fully before running any, so a bad classpath entry in the last task stops
    * the launch before the first task runs.
    */
   public JLauncher(String pConfigFile) throws Exception {
      String      locClasses[]          = null;
      String      locMethods[]          = null;
      TLocArgDesc locMethodArgs[][]     = null;
      String      locClasspathes[][]    = null;
      URL         locClasspathURLs[][]  = null;
      
      IConfigParamController locCtrl = AppConfigFactory.createConfigParamController(pConfigFile);
            
      // TaskNum defaults to 1, and the sections are named Task0 to TaskN-1; for example, TaskNum=2
      // reads Task0 and Task1.
      int locTaskNum = locCtrl.readParamAsIntWithDefault("Tasks", "TaskNum", 1);
      locClasses       = new String[locTaskNum];
      locMethods       = new String[locTaskNum];
      locMethodArgs    = new TLocArgDesc[locTaskNum][];
      locClasspathes   = new String[locTaskNum][];
      locClasspathURLs = new URL[locTaskNum][];
            
      for (int locIter = 0; locIter < locTaskNum; locIter++) {
         String locTaskName = "Task" + locIter;
         locClasses[locIter]           = locCtrl.readParamAsString(locTaskName, "Class").trim();
         locMethods[locIter]           = locCtrl.readParamAsString(locTaskName, "Method").trim();
         int                locInnIter;
         // ArgsNum defaults to 1. Each ArgK entry is a list whose first item is a class name; two
         // items give a single String value, and more items give a String[] of the rest, e.g.
         // ["X","a","b"] gives {"a","b"}.
         int    locMethodNumArgs = locCtrl.readParamAsIntWithDefault(locTaskName, "ArgsNum", 1);
         locMethodArgs[locIter] = new TLocArgDesc[locMethodNumArgs];
         for (locInnIter = 0; locInnIter < locMethodNumArgs; locInnIter++) {
            String locArgData[] = locCtrl.readParamAsStrings(locTaskName, "Arg" + Integer.toString(locInnIter));
            // An entry with fewer than two items leaves its argument slot unset.
            if (locArgData.length >= 2) {
               // The argument type is resolved by the launcher's own class loader, not by the
               // task's classpath loader.
               Class  locArgClass = Class.forName(locArgData[0]);
               Object locArgVal   = null;
            
               if (locArgData.length == 2) {
                  locArgVal = locArgData[1];
               } else {
                  String locArgValArray[] = new String[locArgData.length - 1];
                  for (int locArgIdx = 1; locArgIdx < locArgData.length; locArgIdx++) {
                     locArgValArray[locArgIdx - 1] = locArgData[locArgIdx];
                  }
                  locArgVal = locArgValArray;
               }
               locMethodArgs[locIter][locInnIter] = new TLocArgDesc(locArgClass, locArgVal);
            }
         }
         // Classpath entries without a scheme get "file:" in front, then are wrapped as jar roots,
         // e.g. "lib/a.jar" becomes "file:lib/a.jar" and then "jar:file:lib/a.jar!/".
         locClasspathes[locIter] = locCtrl.readParamAsStrings(locTaskName, "Classpath");
         locClasspathURLs[locIter] = new URL[locClasspathes[locIter].length];
         for (locInnIter = 0; locInnIter < locClasspathes[locIter].length; locInnIter++) {
            String locClasspath = locClasspathes[locIter][locInnIter];
            if (!locClasspath.startsWith("file:")) {
               locClasspath = "file:" + locClasspath;
            }
            try {
               URL locLocationUrl = new URL(locClasspath);

               URL locJarUrl = new URL(locLocationUrl, "jar:" +  locLocationUrl + "!/");
               locClasspathURLs[locIter][locInnIter] = locJarUrl;
            } catch (MalformedURLException exc) {
               // A malformed entry aborts the whole launch, wrapped in DynaVerCheckException.
               throw new DynaVerCheckException ("Niewłaściwa specyfikacja url: " + locClasspath, exc);
            }
         }
      }
      // Executing task
      for(int locIter = 0; locIter < locTaskNum; locIter++) {

         // Jar mode needs an empty class name and the method "jar" in any letter case; only the
         // first classpath entry is used, and only the argument values are passed, not their
         // declared types.
         if (locClasses[locIter].length() == 0 && locMethods[locIter].equalsIgnoreCase("jar")) {
            //mamy do czynienia z plikiem kontekstowym startującym aplikację poprzez jar
            Object locExecArgs[] = new Object[locMethodArgs[locIter].length];
            for(int locArgIter = 0; locArgIter < locMethodArgs[locIter].length; locArgIter++) {
               locExecArgs[locArgIter] = locMethodArgs[locIter][locArgIter].getArgVal();
            }
            startJar(locClasspathes[locIter][0], locExecArgs);
         } else {
            //mamy do czynienia ze standardowym plikiem kontekstowym restartującym określoną  klasę

            Class           locExecClass   = null;
            Method          locExecMethod  = null;
            Object          locExecResult  = null;
            Object          locExecReceiver= null;
            // Each task gets its own new class loader built from its own classpath URLs.
            URLClassLoader  locLoader      = getURLClassLoader(locClasspathURLs[locIter]);
            try {
               // On a load failure the classpath entries and class name are printed and the
               // exception is rethrown, which stops the remaining tasks.
               locExecClass           = locLoader.loadClass(locClasses[locIter]);
            } catch (ClassNotFoundException e) {
               for(int i = 0; i < locClasspathes[locIter].length; i++) System.out.println(locClasspathes[locIter][i]);
               System.out.println(locClasses[locIter]);
               e.printStackTrace();
               System.out.println(e.getMessage());
               throw e;
            } catch (IllegalArgumentException e) {
               for(int i = 0; i < locClasspathes[locIter].length; i++) System.out.println(locClasspathes[locIter][i]);
               System.out.println(locClasses[locIter]);
               e.printStackTrace();
               System.out.println(e.getMessage());
               throw e;
            }

            // Parameter types come from the configured classes, so getMethod finds only a public
            // method whose signature matches them exactly.
            Class[]  locExecArgs2= new Class[locMethodArgs[locIter].length];
            for(int locArgIter = 0; locArgIter < locMethodArgs[locIter].length; locArgIter++) {
               locExecArgs2[locArgIter] = locMethodArgs[locIter][locArgIter].getArgClass();
            }

            try {
               locExecMethod = locExecClass.getMethod(locMethods[locIter], locExecArgs2);
            } catch (NoSuchMethodException e) {
               for(int i = 0; i < locClasspathes[locIter].length; i++) System.out.println(locClasspathes[locIter][i]);
               System.out.println(locClasses[locIter]);
               System.out.println(locMethods[locIter]);
               //jeżeli nie ma metody z podanymi parametrami to pierw pokaż jakie metody są
               Method locMethodsAvailable[] = locExecClass.getMethods();
               System.out.println("MethodsAvailable");
               for (int locAvIter = 0; locAvIter < locMethodsAvailable.length; locAvIter++) {
                  System.out.println(locMethodsAvailable[locAvIter].getName());
               }

               //teraz wyrzuć standardowy narmalny exception
               e.printStackTrace();
               throw e;
            }

            Object locExecArgs3[] = new Object[locMethodArgs[locIter].length];
            for(int locArgIter = 0; locArgIter < locMethodArgs[locIter].length; locArgIter++) {
               locExecArgs3[locArgIter] = locMethodArgs[locIter][locArgIter].getArgVal();
            }
            // The receiver is null, so the method must be static; a non-null result must be a
            // Boolean or the cast throws, while a void method's null result passes.
            Boolean locCloseOldApplication = (Boolean)locExecMethod.invoke(null, locExecArgs3);
         }
      } //for()
   }

   /*
    * Starts the main class of the given jar */
   private void startJar(String pLocationString, Object[] pArgs)
      throws Exception {
     // Entries without a scheme get "file:" in front, in the same way as classpath entries in the
     // constructor.
     URL locRetUrl = null;
     if (!pLocationString.startsWith("file:")) {
       pLocationString = "file:" + pLocationString;
     }
     try {
       locRetUrl = new URL(pLocationString);
     } catch (MalformedURLException exc) {
	throw exc;
     }

     // This loader is used here only to read the jar's manifest.
     TLocJarClassLoader locLoader = new TLocJarClassLoader(locRetUrl);

     Class  locMainApplication = null;
     String locMethodName = "main";
     Method locMethod = null;

     try {
	// Main-Class is null when the manifest lacks it; loadClass then fails and the failure is
	// rethrown below.
	String locMainApplicationName = locLoader.getMainClassName();

	String locClasspathString = locLoader.getClassPath();
	// Class-Path is split on single spaces; with no Class-Path only the jar itself is searched.
	// For example, "lib/a.jar lib/b.jar" gives [jar, file:lib/a.jar, file:lib/b.jar].
	String locClasspathStringArr[] = locClasspathString == null ? new String[0] : locClasspathString.split("[ ]");
	URL locClasspathURLs[] = new URL[locClasspathStringArr.length + 1];
	locClasspathURLs[0] = locRetUrl; // tu zawsze jest jar
	for(int locIter = 0; locIter < locClasspathStringArr.length; locIter++) {
	   String locClasspath = locClasspathStringArr[locIter];
           if (!locClasspath.startsWith("file:")) {
	      locClasspath = "file:" + locClasspath;
	   }
	   URL locItemUrl = new URL(locClasspath);

	   // These plain file URLs do not end in '/', so URLClassLoader opens them as jar files.
	   locClasspathURLs[locIter+1] = locItemUrl;
	}

	ClassLoader locCl = new TLocClassLoader(locClasspathURLs);
	locMainApplication = locCl.loadClass(locMainApplicationName);
          
	Class locArgsList[] = new Class[pArgs.length];
	// The parameter types are the runtime classes of the values, so a String[] value finds
	// main(String[]).
	for (int locIter=0; locIter < pArgs.length; locIter++) locArgsList[locIter] = pArgs[locIter].getClass(); 
	locMethod = locMainApplication.getMethod(locMethodName, locArgsList);
	
     } catch (Throwable locExc) {
	     // Any Throwable, Errors included, is printed and then rethrown as an Exception with the
	     // same message.
	     locExc.printStackTrace();
        throw new Exception(locExc.getMessage(), locExc);
     }

     // Called outside the try, so failures from main itself reach the caller wrapped in
     // InvocationTargetException, without the extra printing.
     locMethod.invoke(null ,pArgs);
   }

   /**
    * Child-first for class names starting with "pl.com.galnolix", parent-first for all others.
    */
   private static class TLocClassLoader extends URLClassLoader {
      public TLocClassLoader(URL[] pUrls) {
         super(pUrls);
      }
      protected synchronized Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
         Class  locClass = null;

	 // A pl.com.galnolix class missing from this loader's URLs throws ClassNotFoundException from
	 // findClass rather than falling back to the parent.
	 if ( pName.startsWith("pl.com.galnolix")) {
            // „Child First”
            locClass = findLoadedClass(pName);
            if (locClass == null)
               locClass = findClass(pName);
            if ( pResolve ) {
               resolveClass(locClass);
            }
         } else {
            // „Parent First”
            locClass = super.loadClass(pName, pResolve);
         }
         return locClass;
      }
   }

  /**
   * Reads the Main-Class and Class-Path attributes from the manifest of the single jar it was
   * given.
   */
  class TLocJarClassLoader extends URLClassLoader {
     private URL locUrl;

     public TLocJarClassLoader(URL pUrl) {
        super(new URL[] {pUrl});
	locUrl = pUrl;
     }

     public String getMainClassName() throws IOException {
        URL u = new URL("jar", "", locUrl + "!/");
        JarURLConnection uc = (JarURLConnection)u.openConnection();
        // With caching off, the manifest is read from a freshly opened jar; setDefaultUseCaches
        // also changes the default for URLConnections created later in the process.
        uc.setDefaultUseCaches(false);
        uc.setUseCaches(false);
        // Null when the jar has no manifest, in which case null is returned.
        Attributes attr = uc.getMainAttributes();
        return attr != null
              ? attr.getValue(Attributes.Name.MAIN_CLASS)
              : null;
     }
     
     public String getClassPath() throws IOException {
         URL u = new URL("jar", "", locUrl + "!/");
	 JarURLConnection uc = (JarURLConnection)u.openConnection();
         uc.setDefaultUseCaches(false);
         uc.setUseCaches(false);
         Attributes attr = uc.getMainAttributes();
         return attr != null
              ?  attr.getValue(Attributes.Name.CLASS_PATH)
              : null;
     }
  }

  /**
   * Both overloads build a TLocClassLoader; the single-URL form wraps its URL in an array.
   */
  private static URLClassLoader getURLClassLoader(URL urls[]) {
     return new TLocClassLoader(urls);
  }
  
  private static URLClassLoader getURLClassLoader(URL url) {
      return getURLClassLoader(new URL[] {url});
  }
}
