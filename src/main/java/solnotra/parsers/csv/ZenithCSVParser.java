package solnotra.parsers.csv;

/**
 * The CSV parser. The report builder writes its own CSV text and only
 * creates one of these.
 */
public class ZenithCSVParser {

}
