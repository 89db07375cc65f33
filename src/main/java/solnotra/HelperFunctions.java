package solnotra;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * General helper methods shared by the programs.
 */
public class HelperFunctions {

	/** The font families to use, best first. */
	private static final String[] PREFERRED_FONTS = {"Segoe UI", "Helvetica Neue", "Ubuntu", "Noto Sans", "DejaVu Sans"};

	/**
	 * Finds the best font family installed on this machine.
	 *
	 * @return the first preferred family that is installed, or the logical
	 *         sans-serif font when none is
	 */
	public static String getBestAvailableFont() {
		// The installed list is fetched on every call; the first family of PREFERRED_FONTS found
		// wins, so the array's order is the priority.
		final List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		for (final String font : PREFERRED_FONTS) {
			if (installed.contains(font)) {
				return font;
			}
		}
		// A logical family that Java maps to some real font, so the result always works with new
		// Font.
		return Font.SANS_SERIF;
	}

	/**
	 * Reads a whole text file.
	 *
	 * @param filename the path of the file
	 * @return the file's text
	 * @throws IOException if the file cannot be read
	 */
	public static String readFileAsString(final String filename) throws IOException {
		return Files.readString(Path.of(filename));
	}

	/**
	 * Converts text to an integer.
	 *
	 * @param value the text, which may be null or empty
	 * @return the integer, or 0 for null or empty text
	 */
	public static int stringToInteger(final String value) {
		// Whitespace-only text also gives 0.
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		// Surrounding spaces are allowed, e.g. " 42 " gives 42; any other non-digit text throws
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}
}
