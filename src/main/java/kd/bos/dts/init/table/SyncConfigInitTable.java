/*
 * Describes t_dts_datasyncconfig, the table of sync configurations, and supplies the statement
 * that creates it when absent.
 */
package kd.bos.dts.init.table;

public class SyncConfigInitTable extends AbstractInitTable{

    private static String tableName = "t_dts_datasyncconfig";
    /**
     * FENABLE defaults to '1', the value DtsConfigMonitor filters on, so a row inserted without it
     * is loaded as enabled; the NOT NULL text columns default to a single space rather than empty.
     */
    private String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"+getTableName()+"') CREATE TABLE "+getTableName()+" (FID BIGINT NOT NULL,FENTITYNUMBER NVARCHAR(100) DEFAULT(' ') NOT NULL,FDESTINATIONTYPE NVARCHAR(50) DEFAULT(' ') NOT NULL,FREGION NVARCHAR(100) DEFAULT(' ') NOT NULL,FMAPPINGRULE NVARCHAR(100) DEFAULT(' ') NOT NULL,FBUSINESSTYPE NVARCHAR(100) DEFAULT(' ') NOT NULL,FENTITYFIELDS NVARCHAR(2000),FDYNENTITYFIELDS NVARCHAR(2000),FTIMINGSEQUENCEFIELD NVARCHAR(100),FENABLE CHAR(1) DEFAULT('1') NOT NULL,FSTATUS NVARCHAR(50),CONSTRAINT PK_DTS_DATASYNCCONFIG PRIMARY KEY(FID));";

    @Override
    public String getCreateTableSql() {
        return this.createTableSql;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
