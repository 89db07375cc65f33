package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPEType;

/**
 * A text value, also used for the text of a number.
 *
 * @param value the text
 */
public record ZPEString(String value) implements ZPEType {

	@Override
	public String toString() {
		// Just the text, not the record form "ZPEString[value=…]", so dropdown items show the bare
		// value.
		return value;
	}
}
