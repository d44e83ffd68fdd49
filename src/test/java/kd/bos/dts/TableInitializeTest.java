/*
 * Checks that TableInitialize.initTable can run twice without failing and then leaves six tables
 * named T_DTS_-something in basedata. It also checks that the flevel column of
 * t_dts_table_config_entry is recorded in KSQL_USERCOLUMNS, and that Mapper is a subtype of
 * Mapping.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.es.Mapping;
import kd.bos.dts.impl.fulltext.Mapper;
import kd.bos.dts.init.table.TableInitialize;

public class TableInitializeTest {

    @Test
    public void initTableCreatesTablesAndRunsTwice() {
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        TableInitialize.initTable();
        // In LIKE the underscore matches any single character, so this counts names shaped like
        // T_DTS_ followed by anything.
        int count = DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'T_DTS_%'",
                rs -> rs.next() ? rs.getInt(1) : 0);
        assertEquals(6, count);
        assertTrue(DB.query(DBRoute.basedata, "SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 't_dts_table_config_entry' "
                + "AND KSQL_COL_NAME = 'flevel'", rs -> rs.next()));
        assertTrue(Mapping.class.isAssignableFrom(Mapper.class));
    }
}
