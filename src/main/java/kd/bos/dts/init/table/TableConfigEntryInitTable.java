/*
 * Supplies the DDL for the t_dts_table_config_entry table: a guarded create, one guarded index on
 * FID, and guarded column additions. Every statement first checks the KSQL catalog views, so it
 * can run again on an existing table without error.
 */
package kd.bos.dts.init.table;

import java.util.ArrayList;
import java.util.List;

public class TableConfigEntryInitTable extends AbstractInitTable{

    private static String tableName = "t_dts_table_config_entry";
    /**
     * The field initializer runs during construction; the static table name is already set by
     * then, so its value appears in the SQL.
     */
    private String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"+getTableName()+"') CREATE TABLE "+getTableName()+" (FId BIGINT NOT NULL,FENTRYID BIGINT NOT NULL DEFAULT 0,FSEQ BIGINT NOT NULL  DEFAULT 0,FRELATIONTABLE NVARCHAR(50) DEFAULT(' ') NOT NULL,FRELATIONFIELD NVARCHAR(50) DEFAULT(' ') NOT NULL,FCONFIGTYPE NVARCHAR(50) DEFAULT(' ') NOT NULL,CONSTRAINT " + getPKConstraintName() + " PRIMARY KEY(FId));";
    private String createIndexSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = 'IDX_DTS_TABLE_CONFIG_ENTRY') CREATE INDEX IDX_DTS_TABLE_CONFIG_ENTRY ON T_DTS_TABLE_CONFIG_ENTRY ( FID );";
    /**
     * The {{clomn}} and {{type}} placeholders are filled in by getAlterSql. The existence check
     * makes each ALTER add its column only when it is missing.
     */
    private String alterTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '"+getTableName()+"' AND KSQL_COL_NAME IN ('{{clomn}}')) " +
        " ALTER TABLE "+getTableName()+" ADD ({{clomn}} {{type}} );";

    @Override
    public String getCreateTableSql() {
        return this.createTableSql;
    }

    @Override
    public List<String> getCreateIndexSql(){
        List<String> indexLs = new ArrayList<>(1);
        indexLs.add(createIndexSql);
        return indexLs;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public String getPKConstraintName(){
        return "t_dts_table_config_entry_pkey";
    }


    @Override
    public List<String> getAlterTableSql(){

        List<String> ls = new ArrayList<>();

        ls.add(getAlterSql("fname","NVARCHAR(300)"));
        ls.add(getAlterSql("fprimarykey","NVARCHAR(50)"));
        ls.add(getAlterSql("fparentfield","NVARCHAR(50)"));
        ls.add(getAlterSql("fparenttable","NVARCHAR(50)"));
        ls.add(getAlterSql("flevel","INT"));


        return ls;
    }

    private String getAlterSql(String column, String type){
        // The uppercased name goes into both the existence check and the ALTER.
        // getAlterSql("flevel","INT") checks for 'FLEVEL' and, if absent, runs ALTER TABLE
        // t_dts_table_config_entry ADD (FLEVEL INT ).
        column = column.toUpperCase();
        // replaceAll treats the replacement as a regex replacement string, so a type containing $
        // or \ would not be inserted as written; the types used here contain neither.
        return this.alterTableSql.replaceAll("\\{\\{clomn\\}\\}", column)
                        .replaceAll("\\{\\{type\\}\\}", type);
    }

}
