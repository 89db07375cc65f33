package solnotra.zpe.interfaces;

/**
 * A value of the ZPE types.
 */
public interface ZPEType {

	/**
	 * Gives the value as text.
	 *
	 * @return the value's text
	 */
	@Override
	String toString();
}
