package solnotra.zpe.types;

import java.util.LinkedHashMap;

import solnotra.zpe.interfaces.ZPEType;

/**
 * A map of values that keeps its keys in the order they were added.
 */
public class ZPEMap extends LinkedHashMap<ZPEType, ZPEType> implements ZPEType {

}
