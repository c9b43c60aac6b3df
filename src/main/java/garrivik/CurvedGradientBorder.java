/*
 * Swing border that first fills a flat band of thickness pixels along all four edges in
 * frameColor, then paints shaded gradients over it: the top and left edges run from a brighter
 * shade inward, and the bottom and right edges run toward a darker one. Curved corner pieces are
 * drawn as closed paths with antialiasing, and the straight gradient strips stop 10 pixels short
 * of each corner to leave room for them. All painting happens in a coordinate system translated to
 * the border's top-left corner, which paintBorder restores before returning. The getters and
 * setters ignore their Component argument, so one instance looks the same on every component that
 * shares it.
 */
package garrivik;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import javax.swing.border.AbstractBorder;

/**
 * En spesiallagd border. Bruker et fargenivå for standard-rammen,
 * og et annet for skygge- og endetippene. <p>
 *
 * Endetippene tegnes med gradienter og antialiasing.<p>
 *
 */
public class CurvedGradientBorder extends AbstractBorder
{
	/**
	 * Colour of the flat band painted under all shading.
	 */
	protected Color frameColor;
	/**
	 * Base for every gradient; brighter() and darker() are derived from it at each paint, so a new
	 * value shows on the next repaint.
	 */
	protected Color shadeColor;
	/**
	 * Band width in pixels. The corner arcs use a fixed 20x20 outer box and an inner box of
	 * 20-thickness, e.g. 13 for the default 7.
	 */
	protected int thickness;

	public CurvedGradientBorder()
	{
		frameColor=new Color(94,101,147);
		shadeColor=new Color(76,82,119);
		thickness=7;
	}

	public CurvedGradientBorder(int thickness)
	{
		frameColor=new Color(94,101,147);
		shadeColor=new Color(76,82,119);
		this.thickness=thickness;
	}

	public CurvedGradientBorder(Color frameColor,Color shadeColor)
	{
		this.frameColor=frameColor;
		this.shadeColor=shadeColor;
		thickness=7;
	}

	public CurvedGradientBorder(Color frameColor,Color shadeColor,int thickness)
	{
		this.frameColor=frameColor;
		this.shadeColor=shadeColor;
		this.thickness=thickness;
	}

	/**
	 * Order matters: the flat frame goes down first so the gradient strips and corner paths cover
	 * it. Antialiasing is switched on only around each curved fill and reset to the default
	 * afterwards, which keeps the straight rectangles hard-edged.
	 */
	public void paintBorder(Component c,Graphics gfx,int x,int y,int width,int height)
	{
		gfx.translate(x,y);
		// The cast throws ClassCastException if the Graphics passed in is not a Graphics2D.
		Graphics2D gfx2=(Graphics2D)gfx;
		gfx.setColor(frameColor);
		// The four flat rectangles overlap at the corners, so the whole band is covered.
		gfx.fillRect(0,0,thickness,height);
		gfx.fillRect(0,0,width,thickness);
		gfx.fillRect(0,height-thickness,width,thickness);
		gfx.fillRect(width-thickness,0,thickness,height);

		// Nederste endetipp, vestlig side
		gfx.setColor(shadeColor.brighter());
		// Bottom-left corner: an outer quarter arc on a 20x20 box, joined by straight segments to
		// an inner quarter arc on a box inset by thickness. Appending with connect=true links the
		// pieces into one closed curved band.
		GeneralPath path_w=new GeneralPath();
		path_w.moveTo(0,height-10);
		path_w.append(new Arc2D.Float(0,height-20,20,20,180,90,Arc2D.OPEN),true);
		path_w.lineTo(10,height-thickness);
		path_w.append(new Arc2D.Float(thickness,height-20,20-thickness,20-thickness,-90,-90,Arc2D.OPEN),true);
		path_w.closePath();

		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		gfx2.setPaint(new GradientPaint(0,height-10,shadeColor.brighter(),10,height-5,shadeColor.darker()));
		gfx2.fill(path_w);
		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Nordlig side
		gfx2.setPaint(new GradientPaint(width/2,0,shadeColor.brighter(),width/2,thickness,shadeColor));
		// The strip leaves 10 pixels at each end for the corner pieces, e.g. width 100 fills x
		// from 10 to 90.
		gfx2.fillRect(10,0,width-20,thickness);

		// Vestlig side
		gfx2.setPaint(new GradientPaint(0,height/2,shadeColor.brighter(),thickness,height/2,shadeColor));
		gfx2.fillRect(0,10,thickness,height-20);

		// Nordvestre endetipp
		GeneralPath path_nw=new GeneralPath();
		// Top-left corner, built the same way with the arcs turned to face up and left.
		path_nw.moveTo(10,0);
		path_nw.append(new Arc2D.Float(0,0,20,20,90,90,Arc2D.OPEN),true);
		path_nw.lineTo(thickness,10);
		path_nw.append(new Arc2D.Float(thickness,thickness,20-thickness,20-thickness,180,-90,Arc2D.OPEN),true);
		path_nw.closePath();

		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		gfx2.setPaint(new GradientPaint(3,3,shadeColor.brighter(),10,10,shadeColor));
		gfx2.fill(path_nw);
		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Sørlig side
		gfx2.setPaint(new GradientPaint(width/2,height-thickness,shadeColor,width/2,height,shadeColor.darker()));
		// The bottom strip darkens toward the outer edge, the opposite of the top strip.
		gfx2.fillRect(10,height-thickness,width-20,thickness);

		// Østlig side
		gfx2.setPaint(new GradientPaint(width-thickness,height/2,shadeColor,width,height/2,shadeColor.darker()));
		gfx2.fillRect(width-thickness,10,thickness,height-20);

		// Sørøstre endetipp
		GeneralPath path_se=new GeneralPath();
		// Bottom-right corner piece; both of its arcs share the box origin at width-20, height-20.
		path_se.moveTo(width-10,height);
		path_se.append(new Arc2D.Float(width-20,height-20,20,20,-90,90,Arc2D.OPEN),true);
		path_se.lineTo(width-thickness,height-10);
		path_se.append(new Arc2D.Float(width-20,height-20,20-thickness,20-thickness,0,-90,Arc2D.OPEN),true);
		path_se.closePath();

		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		gfx2.setPaint(new GradientPaint(width-10,height-10,shadeColor,width-2,height-2,shadeColor.darker()));
		gfx2.fill(path_se);
		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Nordøstre endetipp
		GeneralPath path_ne=new GeneralPath();
		// Top-right corner piece; its gradient runs vertically from bright at the top to dark at y
		// 10.
		path_ne.moveTo(width-10,0);
		path_ne.append(new Arc2D.Float(width-20,0,20,20,90,-90,Arc2D.OPEN),true);
		path_ne.lineTo(width-thickness,10);
		path_ne.append(new Arc2D.Float(width-20,thickness,20-thickness,20-thickness,0,90,Arc2D.OPEN),true);
		path_ne.closePath();

		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		gfx2.setPaint(new GradientPaint(width-10,0,shadeColor.brighter(),width-10,10,shadeColor.darker()));
		gfx2.fill(path_ne);
		gfx2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Undoes the translate at the start so the caller's Graphics is left unshifted.
		gfx.translate(-x,-y);
	}

	/**
	 * The insets are 2 on every side whatever thickness is, so the component's content starts 2
	 * pixels in.
	 */
	public Insets getBorderInsets(Component c)
	{
		return new Insets(2,2,2,2);
	}

	/**
	 * Overwrites and returns the Insets object the caller passed in, so no new object is
	 * allocated.
	 */
	public Insets getBorderInsets(Component c,Insets i)
	{
		i.bottom=2;
		i.right=2;
		i.top=2;
		i.left=2;
		return i;
	}

	/**
	 * True because the flat frame rectangles paint every pixel of the band.
	 */
	public boolean isBorderOpaque()
	{
		return true;
	}

	public Color getFrameColor(Component c)
	{
		return frameColor;
	}

	public Color getShadeColor(Component c)
	{
		return shadeColor;
	}

	/**
	 * Changes the colour for every component sharing this instance. No repaint is requested here.
	 */
	public void setFrameColor(Component c,Color frameColor)
	{
		this.frameColor=frameColor;
	}

	public void setShadeColor(Component c,Color shadeColor)
	{
		this.shadeColor=shadeColor;
	}
}
