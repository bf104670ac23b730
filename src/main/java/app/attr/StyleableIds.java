/*
 * Holds integer constants (position indexes, sub-indexes and mode values) and fixed int arrays of
 * identifiers grouped by name; nothing in the class reads or combines them.
 */
package app.attr;

/** @noinspection ALL*/
public final class StyleableIds {
	/**
	 * INDEX_ZERO through INDEX_FIVE span 0 to 5, the valid positions of the six-element ATTRS_BASE
	 * and ATTRS_BASE_COPY arrays.
	 */
	public static final int INDEX_ZERO = 0;
	public static final int INDEX_ONE = 1;
	public static final int INDEX_TWO = 2;
	public static final int INDEX_THREE = 3;
	public static final int INDEX_FOUR = 4;
	public static final int INDEX_FIVE = 5;
	/**
	 * The SUB_INDEX values cover positions 0 and 1, the length of the two-element arrays
	 * ATTRS_SMALL and ATTRS_ICON.
	 */
	public static final int SUB_INDEX_ZERO = 0;
	public static final int SUB_INDEX_ONE = 1;
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int[] ATTRS_BASE = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	public static final int[] ATTRS_SMALL = new int[]{16842960, 16843161};
	public static final int[] ATTRS_PROGRESS = new int[]{16843161, 16843849, 16843850, 16843851};
	public static final int[] ATTRS_BUTTON = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969102};
	public static final int[] ATTRS_CARD = new int[]{2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010};
	public static final int[] ATTRS_TEXT = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969002, 2130969011, 2130969012, 2130969013, 2130969615};
	public static final int[] ATTRS_LAYOUT = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
	public static final int[] ATTRS_ICON = new int[]{16843173, 16844052};
	/**
	 * Holds the same six values in the same order as ATTRS_BASE, but it is a separate array
	 * object, so == between the two is false.
	 */
	public static final int[] ATTRS_BASE_COPY = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * Its single value also appears as ATTRS_SMALL[1] and ATTRS_PROGRESS[0].
	 */
	public static final int[] ATTRS_HINT = new int[]{16843161};
}
