/*
 * Tests the animation applet by acting as its host, with no browser: a stub answers parameter
 * lookups from the params map, and a peer-backed frame lets init() create images. Each test edits
 * params first and then calls applet(), since init() reads the parameters at that point. Frames
 * are drawn one at a time into the shared img, and pixels of exact colours are counted by column
 * range to find where each string is. Every frame created is disposed after each test.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** Plays the host's part: serves the page parameters, gives the applet a peer, calls init(). */
public class MovingStringsTest {
   static final String AUTHOR= "Author: Jan Sample; e-mail: jsample@mail.example";
   static final int YELLOW= 0xffff00, RED= 0xd20050; // color1 and color2
   /**
    * Wrapped in a HashMap because Map.of is immutable and the tests call put and remove on it;
    * JUnit builds a new instance for each test, so the edits do not carry over.
    */
   final Map<String, String> params= new HashMap<>(Map.of(
         "Nframe", "80", "sleep", "0", "Author", AUTHOR, "StringLower", "Dusty",
         "StringUpper", "Painting", "fontheight", "40",
         "dust1_%", "0", "solid1_%", "90", "dust2_%", "0", "solid2_%", "90"));
   final List<Frame> frames= new ArrayList<>();
   /**
    * Same size as the applet bounds, so columns here match applet coordinates.
    */
   final BufferedImage img= new BufferedImage(400, 150, BufferedImage.TYPE_INT_RGB);

   MovingStrings applet() {
      MovingStrings applet= new MovingStrings();
      applet.setStub(new AppletStub() {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return null; }
         public URL getCodeBase() { return null; }
         public String getParameter(String name) { return params.get(name); }
         public AppletContext getAppletContext() { return null; }
         public void appletResize(int width, int height) { }
      });
      Frame frame= new Frame();
      frames.add(frame);
      frame.setLayout(null);
      frame.add(applet);
      applet.setBounds(0, 0, 400, 150);
      frame.addNotify(); // createImage(w, h) needs a peer
      applet.init();
      return applet;
   }

   @After
   public void disposeFrames() {
      frames.forEach(Frame::dispose);
   }

   /**
    * The loops below rely on each call moving the animation on by one step.
    */
   void frame(MovingStrings applet) {
      applet.paintBuffer(img.getGraphics());
   }

   /** Pixels of exactly this colour in columns x0 up to x1. */
   int count(int rgb, int x0, int x1) {
      int n= 0;
      // The range is clamped to the image width and is exclusive at x1; for example, count(YELLOW,
      // 390, 400) scans the last 10 columns over all 150 rows.
      for (int x= Math.max(x0, 0); x < Math.min(x1, img.getWidth()); x++)
         for (int y= 0; y < img.getHeight(); y++)
            if ((img.getRGB(x, y) & 0xffffff) == rgb) n++;
      return n;
   }

   @Test
   public void lowerStringRestsThenUpperStringThenCycleRestarts() {
      MovingStrings applet= applet();
      DustyLetters lower= applet.letters1;
      frame(applet);
      assertEquals("slides in from the right edge", 0, count(YELLOW, 0, 390));
      assertTrue(count(YELLOW, 390, 400) > 0);
      // DustyLetters.draw is static, so it is read through the class; the 1000-frame cap makes the
      // test fail instead of hanging.
      for (int i= 0; !DustyLetters.draw; i++) {
         assertTrue("lower string never came to rest", i < 1000);
         frame(applet);
      }
      for (int i= 0; i < lower.L.length; i++)
         assertTrue("letter " + i + " at rest",
               count(YELLOW, lower.x + lower.xstop[i], lower.x + lower.xstop[i + 1]) > 0);
      int red= 0;
      for (int i= 0; DustyLetters.draw; i++) {
         assertTrue("cycle never restarted", i < 1000);
         frame(applet);
         red= Math.max(red, count(RED, 0, 400));
      }
      assertTrue("upper string drawn", red > 0);
      // Once draw turns false again, no pixel of the upper string's colour may remain on screen.
      assertEquals(0, count(RED, 0, 400));
      assertEquals("lower string slides in anew", 0, count(YELLOW, 0, 390));
   }

   @Test
   public void fullDustNeverArrivesAndFalls() {
      params.put("dust1_%", "100");
      params.put("solid1_%", "0");
      MovingStrings applet= applet();
      // First row under the lower string; dust is only looked for from here down.
      int below= applet.letters1.y + applet.letters1.h, fallen= 0;
      for (int i= 0; i < 40; i++) {
         frame(applet);
         assertEquals(0, count(YELLOW, 0, 400));
         for (int x= 0; x < 400; x++)
            for (int y= below; y < 150; y++) {
               Color c= new Color(img.getRGB(x, y));
               // Accepts a colour within 3 of (210, 210, 0) on each channel.
               if (Math.abs(c.getRed() - 210) < 4 && Math.abs(c.getGreen() - 210) < 4 && c.getBlue() < 4)
                  fallen++;
            }
      }
      assertTrue("dust falls below the letters", fallen > 0);
   }

   @Test
   public void authorCreditGuardsLowerString() {
      params.put("Author", "Author: somebody else");
      assertEquals("Author?", applet().string1);
      params.put("Author", AUTHOR);
      assertEquals("Dusty", applet().string1);
   }

   @Test
   public void missingNumericParameterThrows() {
      params.remove("Nframe");
      assertThrows(NumberFormatException.class, this::applet);
   }

   @Test
   public void gradientBackground() {
      MovingStrings applet= applet();
      img.getGraphics().drawImage(applet.gradientBackground(), 0, 0, null);
      // Left edge at mid-height. Column 319 still differs from bgright, while columns 320 to 399
      // all equal it.
      assertEquals(new Color(38, 25, 51).getRGB(), img.getRGB(0, 75));
      assertNotEquals(applet.bgright.getRGB(), img.getRGB(319, 75));
      for (int x= 320; x < 400; x++)
         assertEquals(applet.bgright.getRGB(), img.getRGB(x, 75));
   }

   @Test
   public void stopEndsTheAnimationThread() throws Exception {
      MovingStrings applet= applet();
      applet.start();
      Thread timer= applet.timer;
      assertTrue(timer.isAlive());
      applet.stop();
      // A bounded join keeps a stuck thread from hanging the suite; isAlive then shows whether it
      // ended.
      timer.join(5000);
      assertFalse(timer.isAlive());
      applet.start(); // the page is left and revisited
      Thread first= applet.timer;
      applet.stop();
      applet.start();
      // The stop and start come back to back, so the old thread has to end even though a new one
      // is already running.
      first.join(5000);
      assertFalse("old thread ends on restart", first.isAlive());
      Thread second= applet.timer;
      assertTrue("new thread runs on", second != null && second.isAlive());
      applet.stop();
      second.join(5000);
      EventQueue.invokeAndWait(() -> { }); // lets pending repaints finish
   }
}
