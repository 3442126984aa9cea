/*
 * Contains only the nested PeriodType enum, which has no constants.
 */
package pl.com.galnolix.utilities.datetime;

/**
 * Okres dat.
 */
public interface IDatePeriod {

   enum PeriodType { }
}
