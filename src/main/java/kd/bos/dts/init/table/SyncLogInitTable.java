/*
 * Describes t_dts_synclog, the task log table, and supplies the statement that creates it when
 * absent.
 */
package kd.bos.dts.init.table;

public class SyncLogInitTable extends AbstractInitTable{

    private static String tableName = "t_dts_synclog";
    /**
     * The columns match Oplog's INSERT_SQL in the same order; FID is NVARCHAR(36), the length of
     * the UUID string Oplog.write stores there.
     */
    private String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"+getTableName()+"') CREATE TABLE "+getTableName()+" (FID NVARCHAR(36) NOT NULL,FDESTINATION NVARCHAR(200),FOPERATION NVARCHAR(50),FENTITYNUMBER NVARCHAR(100),FSTATUS NVARCHAR(100),FMESSAGEID NVARCHAR(100),FCOUNT INT,FMESSAGE NCLOB,FCREATETIME DATETIME,CONSTRAINT PK_DTS_SYNCLOG PRIMARY KEY(FID));";

    @Override
    public String getCreateTableSql() {
        return this.createTableSql;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
