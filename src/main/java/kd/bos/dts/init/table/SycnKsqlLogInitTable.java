/*
 * Describes the t_dts_ksqllog table, with a key, an SQL text, a message and a time per row, and
 * supplies the statement that creates it.
 */
package kd.bos.dts.init.table;

public class SycnKsqlLogInitTable extends AbstractInitTable{

    private static String tableName = "t_dts_ksqllog";
    /**
     * The IF NOT EXISTS check on KSQL_USERTABLES makes the statement a no-op when the table
     * already exists, so running it again is harmless; getTableName() here reads the static name,
     * which is already set when this field initialises.
     */
    private String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"+getTableName()+"') CREATE TABLE "+getTableName()+" (FID NVARCHAR(36) NOT NULL,FKSQL NCLOB,FMESSAGE NCLOB,FCREATETIME DATETIME,CONSTRAINT PK_DTS_KSQLLOG PRIMARY KEY(FID));";

    @Override
    public String getCreateTableSql() {
        return this.createTableSql;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
