/*
 * Static comparison entry points that forward to BaseComparisons: compare orders two Comparable
 * values, and compareBy orders two objects through the given selector functions.
 */
package app.compare;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ComparisonHelper extends ComparisonHelperBase {

  public static int compare(Comparable first, Comparable second) {
    return BaseComparisons.compareValues(first, second);
  }

  public static int compareBy(Object first, Object second, @NotNull Function1... selectors) {
    return BaseComparisons.compareValuesBy(first, second, selectors);
  }

}
