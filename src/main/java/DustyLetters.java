import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

class DustyLetters extends Applet {

   final int DRAW_12 = 1, AVOID_1 = 2, COUNT_2 = 3;
   static int idNumber= 2; // number of identification
   static int newState;
   static boolean draw= false, // "draw subsequent string"
                  avoid= false; // "avoid subsequent string"
   int xw, x, y, height, length, outWidth, h, xNewDraw, dx, dy, id, left, right, count= -1;
   int DRAW_1, xstop[], xmove[];
   boolean drawShape= true;
   char L[]; // let's consider L as an object array to cut letters separately 
   Font font;
   FontMetrics fm;
   Color color;
   int r, g, b, rd, gd, bd;
   private Image image;
   private Graphics g2; // strings are drawn here
   int rgbArray[]; // the buffer array
  
   /**
    * The static newState hands a state from one instance to the other. In DRAW_12, id 1 returns
    * and leaves the state pending, so id 2 starts its string on its next frame. In state 0, id 2
    * does the same, so id 1 restarts.
    */
   void changeState(int state) { // change states of string (letters) motion
      switch (state) {
         case 0: // starting state
            if (id==2) {
               avoid= false;
               return;
            }
            initiate(); // drawShape= true
            draw= false;
            break;
         case DRAW_12: 
            if (id==1) {
               draw= true; 
               // Frames for dust to fall the full height, e.g. 150/5 = 30.
               count= height/dy;
               return;
            }   
            initiate(); // drawShape= true
            break;
         case AVOID_1: 
            avoid= true;
            break;
         case COUNT_2: 
            if (id==1) {
               return;
            }   
            count= height/dy;
            break;
         default:
            break;
      }
      // -1 marks the state as consumed, so no instance applies it again.
      newState= -1;
   }
   
   DustyLetters(Image sourceImage, Graphics sourceGraphics, String string, int inputxw, int inputyw,
                Font inputfont, FontMetrics inputfm, Color inputcolor, Color inputcolordust,
                double shear) {
 // Constructor
      idNumber= 3 - idNumber; // exploiting 1, 2
      id= idNumber;
      newState= 0; // starting state
      draw= avoid= false;

      xw= inputxw;
      font= inputfont;
      color= inputcolor;
      image= sourceImage;
      g2= sourceGraphics;
      fm = inputfm;
      outWidth= fm.getMaxAdvance(); // output width to accomodate the widest symbol
      h= (int)((fm.getAscent() - fm.getDescent())*(1-shear)); 
      y= (inputyw - h)/2;
      // Centers the string with 5-pixel gaps, e.g. (400-200-5*4)/2 = 90. The string must fit in
      // the width so that x stays at least 0 and the letter columns stay inside rgbArray.
      x= (inputxw - fm.stringWidth(string) - 5*(string.length()-1))/2; // central shift
      height= inputyw - y;
      length= inputxw + outWidth;
      xmove= new int[string.length()+1];
      xstop= new int[string.length()+1];
      // Sentinel entry, so xstop[left] stays valid after left reaches L.length.
      xstop[string.length()]= inputxw;

      L= new char[string.length()];
      for (int i=0; i<string.length(); i++) {
         L[i]= string.charAt(i);
         // Resting column of each letter, e.g. widths 10 and 12 give 0, 15, 32.
         xstop[i]= (i==0)? 0 : xstop[i-1] + fm.charWidth(L[i-1]) + 5; 
      }   

      g2.setColor(color);
      g2.setFont(font);
      rgbArray= new int[height*length];
      r= inputcolor.getRed();
      g= inputcolor.getGreen();
      b= inputcolor.getBlue();
      rd= inputcolordust.getRed();
      gd= inputcolordust.getGreen();
      bd= inputcolordust.getBlue();
   }

   Image image(int inputdx, int inputdy,
               double dust, double solid, double shear) {
 // dust is the probability of letter turning into dust
 // solid is the probability of dust turning into solid color (the rest is to conserve alpha component)
 // shear is the string inclination factor, 0 means no inclination
      int alf, alf_dx, alf_dy;
      if (avoid && id==1) { // do NOT add subsequent string before the previous one has been completed
         // create image from the previous drawing 
         return createImage( new MemoryImageSource(length, height, rgbArray, 0, length) );
      }
      dx= inputdx;
      dy= inputdy;
      // A negative count only keeps falling, so it never reaches 0 and triggers nothing.
      count--;
      if (count==0) {
         count= -1;
         newState= (id==1)? AVOID_1 : 0;
      }   
      if (newState!=-1) {
         changeState(newState); // for current id above
      }    
      monitor();
      if (drawShape) {
         stringToArray(shear);
         drawShape= false;
      }
      final int LET= 255, LETDUST= 254, DUST= 253;
      // The top byte tags each pixel as letter, letter-with-dust or dust. The tag is read back
      // with >>>24.
      int LETDUSTrgb= (LETDUST<<24) | (rd<<16) | (gd<<8) | bd,
          DUSTrgb= (DUST<<24)    | (rd<<16) | (gd<<8) | bd,
          LETrgb=  (LET<<24)     | (r<<16)  | (g<<8)  | b;
      for (int ix=0; ix<length; ix++) {
         // Bottom-up, so a pixel moved down by dy is not moved again in the same frame.
         for (int iy=height-1; iy>=0; iy--) { // for correct avoiding background string
            // Left-to-right reads ix+dx before it is overwritten. The bound keeps ix+dx inside the
            // row.
            if (ix<length-dx && ix>xstop[left]) { // produce dust
               alf= rgbArray[ix+iy*length] >>> 24;
               alf_dx= rgbArray[ix+dx+iy*length] >>> 24; // dustiness index
               if (alf_dx==LET || alf_dx==LETDUST) {
                  if (Math.random() < dust) {
                     rgbArray[ix+iy*length]= (Math.random() > solid)? DUSTrgb : LETDUSTrgb;
                  } else { // (1-dust) solid color area in the initial position for the row ix
                     rgbArray[ix+iy*length]= (alf==0 || alf==LET)? LETrgb : LETDUSTrgb;
                  }
               } else {
                  rgbArray[ix+iy*length]= 0; // this is a hole that follows after the subsequent string has been drawn
               }
            }
            if (iy-dy>=0) {
               alf= rgbArray[ix + iy*length] >>> 24; // current alpha
               alf_dy= rgbArray[ix + (iy-dy)*length] >>> 24; // pixel that falls
               if (alf_dy==DUST || alf_dy==LETDUST) { // previous DUST => DUST with original alpha LET or LETDUST
                  if (alf==LET || alf==LETDUST) {
                     rgbArray[ix + iy*length]= LETDUSTrgb;
                  } else if (iy<height-1-dy){
                     rgbArray[ix + iy*length]= DUSTrgb;                      
                  }
                  rgbArray[ix + (iy-dy)*length]= 0;
                  // The dust falls away and leaves solid letter color behind.
                  if (alf_dy==LETDUST) {
                     rgbArray[ix + (iy-dy)*length]= LETrgb;
                  }   
               }
            }
         }
      }
      return createImage( new MemoryImageSource(length, height, rgbArray, 0, length) );
   } // image()
   
   void monitor() {
   // compute locations:
      if (xmove[left]==xstop[left]) {
         if (left==L.length-1) {
            newState = (id==1)? DRAW_12 : COUNT_2;
            changeState(newState);
         }   
         // Capped at L.length so the sentinel entries bound the index.
         left= Math.min(left+1, L.length); // monitor left
      }
      // Shrinks dx so the leading letter lands exactly on its stop, e.g. xmove 12, stop 10, dx 5
      // gives 2.
      if (xmove[left] - dx < xstop[left]) {
         dx= xmove[left] - xstop[left];
      } 
      // Needs at least two letters, because L.length-2 is read.
      xNewDraw= Math.max(xstop[L.length-2], xstop[right]+1);
      // insertion before the last letter  
      if (xmove[right]<xNewDraw && right<L.length-1) {
         drawShape= true;
         right++; // monitor right
      }   
      // Only letters from left to right move. Stopped letters and letters not yet drawn stay put.
      for (int i=left; i<=right; i++) {
         xmove[i]-= dx;
      }
   }
   
   void stringToArray(double shear) {
      int letArray[]= new int[outWidth*height];
      g2.setColor(Color.black);
      g2.fillRect(xw - x, 0, outWidth + x, height + y);
      g2.setColor(color);
      g2.setFont(font);
      // The baseline tilts with shear across the letters, e.g. h=40 and shear -0.3 give an offset
      // of 40 for the first letter and 28 for the last.
      g2.drawString( new Character(L[right]).toString(), xw - x, y+(int)(h*(1+shear*right/(L.length-1))) );
      PixelGrabber pg= new PixelGrabber(image, xw-x, y, outWidth, height, letArray, 0, outWidth);
      try {
         pg.grabPixels();
      } catch(InterruptedException e){}
      for (int ix=0; ix<outWidth; ix++) {
         for (int iy=height-1; iy>=0; iy--) {
            // Pixels without red are taken as background, so a letter color needs a red component
            // to be copied.
            if ((letArray[ix+iy*outWidth] << 8) >>> 24 == 0) { // no red component: black background
               continue;
            }
            rgbArray[ix+xw-x+iy*length]= letArray[ix+iy*outWidth];
         }   
      }   
   }
   
   void initiate() { // initial setup of pointers (intent: to avoid previously drawn material)
      left= right= 0;
      drawShape= true;
      count= -1;
      for (int i=0; i<L.length; i++) {
         xmove[i]= xw - x; // insertion from the right edge
      }   
      for (int ix=0; ix<length; ix++) {
         for (int iy=height-1; iy>=0; iy--) { // clear the buffer
            rgbArray[ix+iy*length]= 0; // in particular, alpha==0 to keep background visible  
         }
      }    
   }
} // class DustyLetters
