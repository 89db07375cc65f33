package solnotra.zpe.types;

import java.util.ArrayList;

import solnotra.zpe.interfaces.ZPEType;

/**
 * A list of values.
 */
public class ZPEList extends ArrayList<ZPEType> implements ZPEType {

}
