/*
 * Runs the back-office version check on a PostgreSQL database and then inspects what it recorded.
 * The results are read from static flags on the table classes, so they can still be read after the
 * resource is released.
 */
package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72LogTypeDef;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * D1: the back-office version check runs every table check on one resource and records which
 * tables and optional columns the database has; missing tables are no error.
 */
class TPcmSprawdzWersjeBazyTest {

    @Test
    void versionCheckRecordsTablesAndOptionalColumns() throws Exception {
        ISqlDatabase pcm = null;
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 1, null);
        } catch (ESqlDbException e) {
            // Aborting skips the test when the database cannot be opened; abort throws, so pcm is
            // always set after this block.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        try {
            ISqlDbResource res = pcm.getSingleResource();
            try {
                TPcmSprawdzWersjeBazy.sprawdzWersjeBazyPcm(res);
                // A call on the resource after the check shows the check left it usable.
                assertEquals(ISqlDatabase.SqlEngineType.POSTGRESQL, res.getEngineType(), "the resource is still usable");
            } finally {
                res.release();
            }
            assertTrue(Pcm72Dok.isExistsTable());
            assertTrue(Pcm72Paragon.isExistsTable());
            assertTrue(Pcm72SkladnikWzorca.isExistsTable());
            assertTrue(Pcm72Bank.isExistsFieldCentrBankId(), "optional column found");
            // This expects the test database to lack the LogTypeDef table, so the outcome depends
            // on that schema.
            assertFalse(Pcm72LogTypeDef.isExistsTable(), "table absent from this database");
        } finally {
            pcm.close();
        }
    }
}
