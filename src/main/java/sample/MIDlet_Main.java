/*
 * Entry point: on first start it stores itself in a static field and shows a new MainCanvas,
 * logging free memory around its creation; shutdown() ends the app through that field.
 */
package sample;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet_Main extends MIDlet {
   
   public static MIDlet_Main instance;
   public static MainCanvas screen;
   static Display display;
   /**
    * startApp can run again after a pause, so this flag keeps the canvas from being rebuilt.
    */
   boolean started = false;
   
   public MIDlet_Main() {
      super();
      display = Display.getDisplay(this);
   }
   
   public void startApp() {
       if(!started) {
      instance = this;
      System.out.println("before init:"+Runtime.getRuntime().freeMemory());
      screen = new MainCanvas();
      System.out.println("after init:"+Runtime.getRuntime().freeMemory());
      Display.getDisplay(this).setCurrent(screen);
      started = true;
       }
   }
   
   public void pauseApp() {
   }
   
   public void destroyApp(boolean unconditional) {
   }
   
   /**
    * Needs startApp to have run first; instance is null afterwards.
    */
   public static void shutdown() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
