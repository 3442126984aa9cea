package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Odczyty towarów PCM (Towar, ceny sklepów w SklepTowar).
 */
public class TPcmTowar {

    /** Cena detaliczna towaru w sklepie shopId (SklepTowar); gdy sklep nie ma własnej ceny - cenaDomyslna. */
    public static INumber readIndependentPriceForShop(int shopId, int towId, INumber cenaDomyslna, ISqlDbResource res, boolean release)
            throws ESqlDbException, UdrException {
        ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);
        params.add(TSqlDbNamedFactory.createParam("dSklepId", shopId));
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
                "select CenaDet from SklepTowar where TowId = :dTowId and SklepId = :dSklepId", params, null, release);
        return s == null || s.getFieldBigDecimalValue("CenaDet") == null ? cenaDomyslna
                : TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDet"));
    }
}
