import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	private Font face = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private int font;

	// Font 1 is dark text for the menu bars, font 2 light text for the results screen's black strip.
	public void setFont(int font) {
		this.font = font;
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		if (font == 1)
			g.setColor(51, 0, 0);
		else
			g.setColor(255, 255, 255);
		g.setFont(face);
		g.drawString(text, x, y, anchor);
	}
}
