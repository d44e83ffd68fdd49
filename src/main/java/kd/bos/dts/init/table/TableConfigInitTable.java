/*
 * Describes t_dts_table_config, which maps an entity to a table, its primary key and a config
 * type, and supplies the statement that creates it when absent.
 */
package kd.bos.dts.init.table;

public class TableConfigInitTable extends AbstractInitTable{

    private static String tableName = "t_dts_table_config";
    /**
     * Every column but FID defaults to a single space and is NOT NULL, so rows never hold null
     * text.
     */
    private String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"+getTableName()+"') CREATE TABLE "+getTableName()+" (FID BIGINT NOT NULL,FENTITYNUMBER NVARCHAR(100) DEFAULT(' ') NOT NULL,FTABLENAME NVARCHAR(50) DEFAULT(' ') NOT NULL,FPRIMARYKEY NVARCHAR(50) DEFAULT(' ') NOT NULL,FCONFIGTYPE NVARCHAR(50) DEFAULT(' ') NOT NULL,CONSTRAINT PK_DTS_TABLE_CONFIG PRIMARY KEY(FID));";

    @Override
    public String getCreateTableSql() {
        return this.createTableSql;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
