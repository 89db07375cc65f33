package solnotra.ui;

import solnotra.HelperFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * A splash screen.
 */
public class BalfSplashScreen extends JWindow {

	String loadingText;

	final JLabel loading;

	final javax.swing.Timer timer;

	/**
	 * Instantiates a new splash screen.
	 *
	 * @param appName     the app name
	 * @param name        the name
	 * @param copyright   the copyright
	 * @param loadingMsg  the loading message
	 * @param buttonImage the button image
	 * @param backColour  the background colour
	 * @param taskicon    the task icon
	 */
	public BalfSplashScreen(
		final String appName,
		final String name,
		final String copyright,
		final String loadingMsg,
		final ImageIcon buttonImage,
		final Color backColour,
		final ImageIcon taskicon
	) {
		System.setProperty("apple.awt.application.name", appName);
		System.setProperty("apple.awt.application.appearance", "system");

		if (taskicon != null) {
			setIconImage(taskicon.getImage());

			// Taskbar calls can throw where the platform lacks the feature, so any failure is
			// swallowed and only the window icon set above remains.
			try {
				if (Taskbar.isTaskbarSupported()) {
					Taskbar.getTaskbar().setIconImage(taskicon.getImage());
				}
			} catch (final Exception ignored) {
				//don't barf...
			}
		}

		final JPanel content = new JPanel();
		content.setBackground(backColour);
		content.setLayout(new BorderLayout(10, 10));

		this.loadingText = loadingMsg;

		JLabel ico = null;

		if (buttonImage != null) {

			// The icon is forced to 64x64 whatever its original aspect ratio.
			final Image img = buttonImage.getImage().getScaledInstance(64, 64, Image.SCALE_SMOOTH);

			ico = new JLabel(new ImageIcon(img), JLabel.CENTER);
			ico.setHorizontalAlignment(SwingConstants.CENTER);
		}

		final String fontName = HelperFunctions.getBestAvailableFont();

		final JLabel nameLabel = new JLabel(name, SwingConstants.CENTER);
		nameLabel.setFont(new Font(fontName, Font.BOLD, 26));
		nameLabel.setForeground(Color.WHITE);

		this.loading = new JLabel(loadingMsg, SwingConstants.CENTER);
		this.loading.setFont(new Font(fontName, Font.PLAIN, 14));
		this.loading.setForeground(Color.LIGHT_GRAY);

		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		if (buttonImage != null) {
			content.add(ico, BorderLayout.NORTH);
		}

		final JPanel text = new JPanel(new BorderLayout());
		final JLabel copyrightLabel = new JLabel(copyright, SwingConstants.CENTER);
		copyrightLabel.setFont(new Font(fontName, Font.PLAIN, 12));
		copyrightLabel.setForeground(Color.WHITE);

		text.setSize(getWidth(), 50);
		text.setPreferredSize(getSize());
		text.add(nameLabel, BorderLayout.NORTH);
		text.add(copyrightLabel, BorderLayout.CENTER);
		text.setOpaque(false);

		content.add(text, BorderLayout.CENTER);
		content.add(loading, BorderLayout.SOUTH);

		setContentPane(content);
		setSize(350, 220);
		setLocationRelativeTo(null);

		// The shape reads the 350x220 size set just above, so it must come after setSize; corner
		// arcs are 30 pixels.
		setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30));

		// The timer is stopped when showFor disposes the window.
		this.timer = new javax.swing.Timer(600, e -> {
			// The "..." check comes first because such text also ends with ".." and "."; with
			// loadingText "Loading" each 600 ms tick gives "Loading.", "Loading..", "Loading...",
			// then back to "Loading".
			if (this.loading.getText().endsWith("...")) {
				this.loading.setText(this.loadingText);
			} else if (this.loading.getText().endsWith("..")) {
				this.loading.setText(this.loadingText + "...");
			} else if (this.loading.getText().endsWith(".")) {
				this.loading.setText(this.loadingText + "..");
			} else {
				this.loading.setText(this.loadingText + ".");
			}
		});
		timer.start();
	}

	/**
	 * Show the splash screen for a certain time.
	 *
	 * @param length time in milliseconds
	 */
	public void showFor(final int length) {
		setVisible(true);

		try {
			// Sleeping blocks the calling thread; if that is the event dispatch thread, timer
			// ticks and repaints cannot run until the sleep ends.
			Thread.sleep(length);
		} catch (final InterruptedException ex) {
			// An interrupt is only printed, and the window is still hidden and disposed below.
			ex.printStackTrace();
		}

		setVisible(false);
		dispose();
		timer.stop();
	}
}
