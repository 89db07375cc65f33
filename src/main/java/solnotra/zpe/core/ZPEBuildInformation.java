package solnotra.zpe.core;

/**
 * The Class ZPEBuildInformation.
 */
class ZPEBuildInformation {

	/** The date. */
	static String date = "11-06-2025";

	/** The time. */
	static String time = "07:25:23";

	/** The build. */
	static String build = "558";

}
