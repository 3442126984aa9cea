/*
 * Immutable holder of one rule-use parameter: a type code, an integer, a number and a text. They
 * are stored as given without validation, so param2 and param3 may be null.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Parametr użycia reguły zapisywany z paragonem (ReceiptPointsParam: ParamType, Param1..3).
 */
public class TPCLRuleUsedParam {

    private final int type;
    private final int param1;
    private final INumber param2;
    private final String param3;

    public TPCLRuleUsedParam(int type, int param1, INumber param2, String param3) {
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public int getType() {
        return type;
    }

    public int getParam1() {
        return param1;
    }

    public INumber getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }
}
