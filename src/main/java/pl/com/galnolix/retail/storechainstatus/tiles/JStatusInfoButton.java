/*
 * A Swing button that paints its own flat face and up to four round status markers in its corners.
 * setUI swaps in TInfoButtonUI, which fills the whole face with locButtonColor, or with
 * locPressedColor while pressed, before the label is drawn. The TInfoBorder installed by init
 * draws the corner ovals from the four TLocStatusInfoField records. Callers set the label either
 * through setText, optionally wrapped in centered gray HTML, or by calling startTextDefine, then
 * addText for each line, then endTextDefine, which turns the collected lines into one HTML label.
 * The field and color setters only change state, and the change shows on the next repaint.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalButtonUI;

public class JStatusInfoButton
   extends JButton
{
   // funkcje będą sluzyć do zdefiniowania teksu
   static public StatusTextLine createTextDef( String aText, Color aMsgCol)
   {
      return new StatusTextLine( aText, aMsgCol);
   }

   // struktura przechowująca tekst i kolor elementu
   public static class StatusTextLine
   {
      private String locText = "";
      private Color locCol = null;

      StatusTextLine( String aText, Color aMsgCol){
         locText = aText;
         locCol = aMsgCol;
      }

      String getText(){return locText;}

      Color getColor(){return locCol;}
   }

   // struktura przechowująca dane pojedycznego statusu
   private class TLocStatusInfoField
   {
      private boolean locFieldActive = false;    // status aktywny (wyświetla status)
      private Color locFieldColor = Color.white; // kolor tła pola informacji
      private String locStatusMsg = "";          // opis statusu
      private Color locMsgColor = Color.white;   // kolor opisu satusu
   }

   private class TInfoButtonUI
      extends MetalButtonUI
   {
      /**
       * Fills the full component area with the button's own color rather than getBackground, and
       * only then runs the normal paint, so the label and focus ring land on top of the flat face.
       */
      @Override
      public void update( Graphics g, JComponent c)
      {
         Dimension size = c.getSize();

         g.setColor( ((JStatusInfoButton)c).locButtonColor);

         g.fillRect( 0, 0, size.width, size.height);

         paint( g, c);
      }

      @Override
      protected void paintButtonPressed( Graphics g, AbstractButton b)
      {
         // With content-area filling turned off, a press leaves the face exactly as update painted
         // it.
         if( b.isContentAreaFilled()){
            Dimension size = b.getSize();
            g.setColor( ((JStatusInfoButton)b).locPressedColor);
            g.fillRect( 0, 0, size.width, size.height);
         }
      }

      @Override
      protected void paintFocus( Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect )
      {
         // Picks the rectangle to outline: the icon bounds when there is no text, the text bounds
         // when there is no icon, and their union when both exist. With neither, focusRect stays
         // empty at 0,0 and a 1x1 outline is drawn at -1,-1.
         Rectangle focusRect = new Rectangle();
         String text = b.getText();
         boolean isIcon = b.getIcon() != null;

         if(( text == null) || text.equals( "")){
            if( isIcon){
               focusRect.setBounds( iconRect);
            }
         }
         else{
            if( !isIcon){
               focusRect.setBounds( textRect);
            }else{
               focusRect.setBounds( iconRect.union( textRect));
            }
         }
         g.setColor( getFocusColor());
         // Grows the outline by one pixel up and to the left; for a text rectangle at 20,30 sized
         // 60x15, the ring starts at 19,29 with width 61 and height 16.
         g.drawRect( focusRect.x - 1, focusRect.y - 1, focusRect.width + 1, focusRect.height +1);
      }


      @Override
      protected void paintText( Graphics g, JComponent c, Rectangle textRect, String text)
      {
         AbstractButton button = (AbstractButton) c;
         ButtonModel model = button.getModel();
         FontMetrics fm = c.getFontMetrics( g.getFont());
         int mnemonicIndex = button.getDisplayedMnemonicIndex();

         if( model.isEnabled()) {
            /* paint the text normally */
            g.setColor( button.getForeground());

         }else{
            g.setColor( getDisabledTextColor());
         }

         // The baseline sits one ascent below the top of textRect; the mnemonic index picks the
         // character to underline, and -1 underlines none.
         BasicGraphicsUtils.drawStringUnderlineCharAt( g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent());
      }
   }

   private static class TInfoBorder implements Border {

		/**
		 * Side of the offscreen image used when paintBorder receives a Graphics that is not a
		 * Graphics2D.
		 */
		private static final int IMG_SIZE = 30;
		/**
		 * Keeps the label 10 pixels from every edge.
		 */
		private static final Insets INSETS = new Insets( 10, 10, 10, 10);

		//----------- local metods ------------------->
		protected void doPaint( Graphics2D g, JComponent c, int width, int height) {

		   // Each active field gets an oval a quarter of the width and height, in its own corner:
		   // 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left. Its message is centered on
		   // the oval. For a 200x120 button, the field 1 oval is 50x30 at 0,0, and a 20-pixel-wide
		   // message starts at x 15 with its baseline at 15 plus half the font ascent.
		   JStatusInfoButton btn = (JStatusInfoButton) c;
		
		   g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g.setColor( c.getBackground());


			// jezeli pole 1 informacji jest aktywne
			if( btn.locFld1.locFieldActive){
			   g.setColor( btn.locFld1.locFieldColor);
			   g.fillOval( 0, 0, width/4, height/4);

			   if( btn.locFld1.locStatusMsg.length() > 0){

			      g.setColor( btn.locFld1.locMsgColor);
			      g.setFont( btn.locMsgFont);

			      FontMetrics fm = g.getFontMetrics(btn.locMsgFont);
			      g.drawString( btn.locFld1.locStatusMsg,
			            width/8 - fm.stringWidth( btn.locFld1.locStatusMsg)/2,
			            height/8 + fm.getAscent()/2);
			   }
			}

			// jezeli pole 2 informacji jest aktywne
			if( btn.locFld2.locFieldActive){
			   g.setColor( btn.locFld2.locFieldColor);
			   // Right-hand ovals start at the width minus a quarter; at width 200 that is x 150,
			   // and the message center is at 200 - 25 = 175.
			   g.fillOval( width - width/4, 0, width/4, height/4);

			   if( btn.locFld2.locStatusMsg.length() > 0){
			      g.setColor( btn.locFld2.locMsgColor);
			      g.setFont( btn.locMsgFont);

               FontMetrics fm = g.getFontMetrics(btn.locMsgFont);
               g.drawString( btn.locFld2.locStatusMsg,
                     width - width/8 - fm.stringWidth( btn.locFld2.locStatusMsg)/2,
                     height/8 + fm.getAscent()/2);
			   }
			}

			// jezeli pole 3 informacji jest aktywne
			if( btn.locFld3.locFieldActive){
			   g.setColor( btn.locFld3.locFieldColor);
			   // Field 3 applies the same offsets on both axes, so at 200x120 the oval sits at
			   // 150,90.
			   g.fillOval( width - width/4, height - height/4, width/4, height/4);

			   if( btn.locFld3.locStatusMsg.length() > 0){
			      g.setColor( btn.locFld3.locMsgColor);
			      g.setFont( btn.locMsgFont);

               FontMetrics fm = g.getFontMetrics(btn.locMsgFont);
               g.drawString( btn.locFld3.locStatusMsg,
                     width - width/8 - fm.stringWidth( btn.locFld3.locStatusMsg)/2,
                     height - height/8 + fm.getAscent()/2);
			   }
			}

         // jezeli pole 4 informacji jest aktywne
         if( btn.locFld4.locFieldActive){
            g.setColor( btn.locFld4.locFieldColor);
            g.fillOval( 0, height - height/4, width/4, height/4);

            if( btn.locFld4.locStatusMsg.length() > 0){
               g.setColor( btn.locFld4.locMsgColor);
               g.setFont( btn.locMsgFont);

               FontMetrics fm = g.getFontMetrics(btn.locMsgFont);
               g.drawString( btn.locFld4.locStatusMsg,
                     width/8 - fm.stringWidth( btn.locFld4.locStatusMsg)/2,
                     height - height/8 + fm.getAscent()/2);
            }
         }

		   g.dispose();
		}
		//<--------------------------------------------
		
		public Insets getBorderInsets( Component c) {
			return INSETS;
		}

		public boolean isBorderOpaque() {
			return false;
		}

		public void paintBorder( Component c, Graphics g, 	int x, int y, int width,	int height) {

			// Only a JComponent is passed on; any other component reaches doPaint as null.
			JComponent jc = (c instanceof JComponent) ? (JComponent) c : null;

			if( g instanceof Graphics2D){
				Graphics2D g2 = (Graphics2D) g;
				// doPaint draws from 0,0, so the origin is moved to the border's x,y first and
				// restored afterwards.
				g2.translate( x, y);
				doPaint( g2, jc, width, height);
				g2.translate( -x, -y);
			}
			else{
				// Without a Graphics2D, the corners are drawn into a 30x30 ARGB image instead of
				// the given Graphics, with the full width and height still used for the layout.
				BufferedImage bfi = new BufferedImage( IMG_SIZE, IMG_SIZE,	BufferedImage.TYPE_INT_ARGB);

				Graphics2D g2 = (Graphics2D) bfi.getGraphics();
				doPaint( g2, jc, width, height);
				g2.dispose();
			}
		}

	}

   private static final long serialVersionUID = 4425338651328474754L;

   // lista linii tekstu wyświetlanego na przycisku (string + kolor fonta)
   ArrayList<JStatusInfoButton.StatusTextLine> locTextList = new ArrayList<StatusTextLine>();

	/**
	 * Font for the corner messages; it is set in init.
	 */
	private Font locMsgFont = null;
	private TLocStatusInfoField locFld1 = new TLocStatusInfoField();
	private TLocStatusInfoField locFld2 = new TLocStatusInfoField();
   private TLocStatusInfoField locFld3 = new TLocStatusInfoField();
   private TLocStatusInfoField locFld4 = new TLocStatusInfoField();
   /**
    * Default face color, replaced by setColor.
    */
   private Color locButtonColor = new Color( 49, 186, 71);
   private Color locPressedColor = new Color( 21, 255, 60);
   /**
    * Last text passed to setText, kept so that setTextAsHtml can rebuild the label in the new
    * mode.
    */
   private String locOrgText = "";
   private boolean locIsTextAsHtml = false;

   public JStatusInfoButton(){
		super();
		init();
	}
   //-------------------------------------->
	private void init() {
	   setBorder( new TInfoBorder());
	   locMsgFont = new Font("Arial", Font.BOLD, 12);
	}
   //<--------------------------------------


	// ustawienie rodzaju tekstu
	public void setTextAsHtml( boolean aIsAsHtml){
	   // Re-applies the stored text so the label switches format right away.
	   locIsTextAsHtml = aIsAsHtml;
	   setText( locOrgText);
	}

	//-----> Wielotekstowe formatowanie pola
	
	//zerowanie listy wyświetlanych tekstów
	public void startTextDefine(){
	   // Must come before addText; without it, lines from the previous definition stay in the
	   // list.
	   locTextList.clear();
	}
	
	// dodawanie kolejnego tekstu
	public void addText( JStatusInfoButton.StatusTextLine aText){
	   locTextList.add( aText);
	}
   
   // zatwierdzenie zmian
	public void endTextDefine(){
	   String locHtmlText = "<HTML><p align=\"center\">";
	   String locCol = "<HTML><p align=\"center\">";

	   // pętla dopisująca kolejne linie tekstu
	   for( int i=0; i <  locTextList.size(); i++){
	      if( i > 0){
	         locCol += "<br>";
	      }
	      
	      // Each line's color becomes a six-digit hex value; for example, Color(49,186,71) gives
	      // #31ba47. Every line after the first is preceded by a line break.
	      int red = locTextList.get( i).getColor().getRed();
	      int green = locTextList.get( i).getColor().getGreen();
	      int blue = locTextList.get( i).getColor().getBlue();
	      locCol += "<font color=\""+ "#"+String.format("%02x%02x%02x", red, green, blue) + "\"> ";
	      locCol += locTextList.get( i).getText();

	   }

	   // zapis statusu do pola tekstowego
	   if( locCol.length() > 0){
	      // Goes through setText, so the HTML mode and locOrgText also apply to the built string.
	      setText( locHtmlText+locCol);
	   }
	}
	
	@Override
	public void setText( String aText) {
      
	   // Stored before any wrapping, so it holds the caller's own text.
	   locOrgText = aText;
	   
	   if( locIsTextAsHtml){
         String locHtmlText = "<HTML><p align=\"center\">";
   	   String locCol;
         // The gray is chosen from the enabled state at the time of this call; toggling enabled
         // later does not recolor the label until setText runs again.
         if( this.isEnabled()){
            locCol = "<font color=\"#303030\"> ";
         }else{
            locCol = "<font color=\"#A0A0A0\"> ";
         }
         super.setText( locHtmlText+ locCol+ aText);
	   } else{
	      super.setText( aText);
      }
	}

   //<----->


   // wyłączenie widoczności pola
   public void deactivateField( int aFieldNo){       // nr pola (1..4)
      // Numbers outside 1..4 are ignored. Only the active flag is cleared; the color and message
      // stay until the next activateField.
      switch ( aFieldNo) {
         case 1:
            locFld1.locFieldActive = false;
            break;
         case 2:
            locFld2.locFieldActive = false;
            break;
         case 3:
            locFld3.locFieldActive = false;
            break;
         case 4:
            locFld4.locFieldActive = false;
            break;

         default:
            break;
      }
   }

   
   // aktywowanie pola informacji
	public void activateField( int aFieldNo, Color aFrameCol, String aInfo, Color aTextCol ){
	   // Numbers outside 1..4 are ignored. An empty message draws the oval alone, since doPaint
	   // skips text of length zero.
	   switch ( aFieldNo){
         case 1:
            locFld1.locFieldActive = true;
            locFld1.locFieldColor = aFrameCol;
            locFld1.locStatusMsg = aInfo;
            locFld1.locMsgColor = aTextCol;
            break;
         case 2:
            locFld2.locFieldActive = true;
            locFld2.locFieldColor = aFrameCol;
            locFld2.locStatusMsg = aInfo;
            locFld2.locMsgColor = aTextCol;
            break;
         case 3:
            locFld3.locFieldActive = true;
            locFld3.locFieldColor = aFrameCol;
            locFld3.locStatusMsg = aInfo;
            locFld3.locMsgColor = aTextCol;
            break;
         case 4:
            locFld4.locFieldActive = true;
            locFld4.locFieldColor = aFrameCol;
            locFld4.locStatusMsg = aInfo;
            locFld4.locMsgColor = aTextCol;
            break;

         default:
            break;
      }
	}

	public void setColor( Color colors){
	   // Read by TInfoButtonUI.update on the next paint.
	   locButtonColor = colors;
	}

   public void setPressedColor( Color colors){
      // Used only when a press is painted with content-area filling on.
      locPressedColor = colors;
   }

   @Override
   public void setUI( ButtonUI ui) {
      // The argument is dropped: whatever UI the look and feel offers, the button installs a fresh
      // TInfoButtonUI, so the flat painting survives look-and-feel changes.
      ui = new TInfoButtonUI();
      super.setUI( ui);
   }
   
}
