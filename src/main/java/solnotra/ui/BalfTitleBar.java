package solnotra.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import solnotra.HelperFunctions;

/**
 * A title bar that shows a label across the top of a window.
 */
public class BalfTitleBar extends JPanel {

	final JLabel label;

	/**
	 * Instantiates a new title bar.
	 *
	 * @param text       the label's text
	 * @param backColour the background colour
	 */
	public BalfTitleBar(final String text, final Color backColour) {
		super(new BorderLayout());
		setBackground(backColour);
		// 8 pixels above and below the label, 12 to its left and right.
		setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

		this.label = new JLabel(text);
		// Each new bar scans the installed fonts again through getBestAvailableFont.
		this.label.setFont(new Font(HelperFunctions.getBestAvailableFont(), Font.BOLD, 18));
		this.label.setForeground(Color.WHITE);
		add(this.label, BorderLayout.CENTER);
	}

	/**
	 * Sets the text of the label.
	 *
	 * @param text the text
	 */
	public void setLabelText(final String text) {
		// Changes only the label; the window's own title stays as it was.
		this.label.setText(text);
	}
}
