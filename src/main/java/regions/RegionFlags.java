/*
 * Maps a two-letter country code to a single-bit int flag; any unlisted code, including a
 * lowercase one, yields 0.
 */
package regions;

public abstract class RegionFlags {
	public RegionFlags() {

	}

	public static int regionFlag(String iso_3166_country_code){
		switch (iso_3166_country_code) {
		case "SG":
			return 1 << 3;
		case "MY":
			return 1 << 4;
		case "TH":
			return 1 << 5;
		case "ID":
			return 1 << 6;
		case "VN":
			return 1 << 7;
		case "TW":
			return 1 << 0;
		case "HK":
			return 1 << 1;
		default:
			return 0;
		}
	}
}
