/*
 * Points result of one transaction: earned, income and outcome points, points on the mother
 * account, the account balance, details as a struct and any messages.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Punkty naliczone w transakcji i stan konta.
 */
public interface ILoyaltyPointsInfo {

    INumber getAccountBalance();

    INumber getTransactionPoints();

    ILoyaltyMessage[] getMessage();

    UdrStruct getTransactionPointsDetails();

    boolean isCalculatedZeroPoints();

    INumber getTransactionPointsOnAccountMother();

    INumber getTransactionIncomePoints();

    INumber getTransactionOutcomePoints();
}
