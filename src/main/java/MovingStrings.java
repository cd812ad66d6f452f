/*
 * Animates two text strings over a gradient background as a double-buffered applet. A thread keeps
 * calling repaint, and each update renders a frame into an offscreen buffer through paintBuffer
 * before paint copies that buffer to the screen. init must run first: it reads the applet
 * parameters, builds per-string scratch images and creates the two DustyLetters objects. The
 * second string appears only while the static DustyLetters.draw flag, shared by both letter
 * objects, is set.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

public
class MovingStrings extends Applet implements Runnable {
// Creates a dusty painting through moving strings 

   int xw, yw, 
       xwIm1, xwIm2, Nframe, sleep;
   double dust1, dust2,  // dust2 is the probability of LETTER turning into dust
          solid1, solid2, 
          shear1, shear2= -0.3;
   String author= "Author: Jan Sample; e-mail: jsample@mail.example";
   String string1, string2;
   DustyLetters letters1, letters2;
   Color color1=      new Color(255, 255, 0),
         colordust1=  new Color(210, 210, 0),
         color2=      new Color(210, 0, 80),
         colordust2=  new Color(200, 0, 80),
         bgleft=      new Color(0,0,0),
         bgright =    new Color(190,125,255);
  Font font1, font2;
  FontMetrics fm1, fm2;
  private Image buf_image, image3, image4, imageBackground;
  private Graphics buf_g, g3, g4;
  Dimension buf_dimImage;
  volatile Thread timer;
  
   public void start() {
      timer= new Thread(this);
      timer.start();
   } // start()
   
   /**
    * Clearing the field makes the loop test in run fail, so the thread ends after its current
    * pass.
    */
   public void stop() {
      timer= null;
   } // stop()
   
   public void paintBuffer(Graphics g) {
      // Integer steps per frame, e.g. xw=400 and Nframe=50 give dx=8; an Nframe of zero throws
      // ArithmeticException here.
      int dx= xw/Nframe,
          dy= yw/Nframe;
      g.drawImage(imageBackground, 0, 0, this);
      // Calling image advances the first string's animation state on every frame, so it must run
      // even when only its picture is wanted.
      g.drawImage(letters1.image(dx, dy, dust1, solid1, shear1), letters1.x, letters1.y, this); 
      if (DustyLetters.draw) {
         g.drawImage(letters2.image(dx, dy, dust2, solid2, shear2), letters2.x, letters2.y, this); 
      }   
      if (sleep>0) {
         try { Thread.sleep(sleep); } catch (InterruptedException e) { ; }
      }   
   }

   public void run() {
      // Repaints until stop() sets timer to null or start() replaces it.
      while (timer==Thread.currentThread()) {
         // repaint only queues a request; pacing comes from the sleep in paintBuffer, which update
         // calls.
         repaint();
      }
   }

   Image gradientBackground() {// Creates a gradient background
      int [] rgbArray= new int[xw*yw];
      int rl= bgleft.getRed(),
          rr= bgright.getRed(),
          gl= bgleft.getGreen(),
          gr= bgright.getGreen(),
          bl= bgleft.getBlue(),
          br= bgright.getBlue();
      for (int ix=0; ix<xw; ix++) {
         for (int iy=0; iy<yw; iy++) {
            // z is clamped to [0,1]: at the left edge of the middle row z=0.2, and at the top row
            // y*y=0.25 pulls it down to 0.
            final double
            x= 1.*ix/xw, y= 1.*(iy-yw/2)/yw;
            // gradient between bgleft and bgright via interpolation:
            double z= Math.min( Math.max(0., x - y*y + .2), 1.);
            // Addition binds tighter than shift, so each interpolated channel is shifted whole;
            // alpha 255 makes every pixel opaque.
            rgbArray[ix+iy*xw]= (255<<24) | 
            (rl + (int)((rr-rl)*z)<<16) |
            (gl + (int)((gr-gl)*z)<<8) |
            (bl + (int)((br-bl)*z));
         }
      }
      return createImage( new MemoryImageSource(xw, yw, rgbArray, 0, xw) );
   }

   public void init() {
      int fontHeight;
      setBackground(bgright); // std background
      xw= size().width;
      yw= size().height;
      // A missing parameter makes parseInt throw NumberFormatException, stopping init.
      Nframe= Integer.parseInt(getParameter("Nframe"));
      sleep= Integer.parseInt(getParameter("sleep"));

/* FIRST STRING: string1, font1, dust1, solid1 */
      string1= (author.equals(getParameter("Author")))?
               getParameter("StringLower") : "Author?";
      fontHeight= Integer.parseInt(getParameter("fontheight"));
      font1= new Font("TimesRoman", Font.BOLD, fontHeight);
      dust1= Integer.parseInt(getParameter("dust1_%"))/100.;
      solid1= Integer.parseInt(getParameter("solid1_%"))/100.;
/* SECOND STRING: string2, font2, dust2, solid2 */
      string2= getParameter("StringUpper");
      font2= new Font("Helvetica", Font.BOLD | Font.ITALIC, (int)(fontHeight*.8)); 
      dust2= Integer.parseInt(getParameter("dust2_%"))/100.;
      solid2= Integer.parseInt(getParameter("solid2_%"))/100.;
/* MAKE PAINT */
      fm1= getFontMetrics( font1 );
      // Widened by the font's maximum advance so a glyph drawn past the right edge still fits in
      // the grabbed area.
      xwIm1= xw + fm1.getMaxAdvance();
      image3= createImage(xwIm1, yw);
      g3= image3.getGraphics();
      fm2= getFontMetrics( font2 );
      xwIm2= xw + fm2.getMaxAdvance();
      image4= createImage(xwIm2, yw);
      g4= image4.getGraphics();
      // Order matters: each constructor flips the static idNumber, so letters1 gets id 1 and
      // letters2 gets id 2.
      letters1= new DustyLetters(image3, g3, string1, xw, yw, font1, fm1, color1, colordust1, shear1);
      letters2= new DustyLetters(image4, g4, string2, xw, yw, font2, fm2, color2, colordust2, shear2);
      imageBackground= gradientBackground();
      buf_dimImage= new Dimension(xw, yw);
      buf_image= createImage(xw, yw); 
      buf_g= buf_image.getGraphics();
   } // init()

   public void paint(Graphics g) {
      if (buf_image != null) g.drawImage(buf_image, 0, 0, null);
   } 
   
   /**
    * Overridden so the screen is not cleared before the buffer is copied, which would flicker.
    */
   public void update(Graphics g) {
      paintBuffer(buf_g);
      paint(g);
   }

} // class MovingStrings
