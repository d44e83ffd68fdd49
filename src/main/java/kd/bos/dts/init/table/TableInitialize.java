/*
 * Runs table initialization for the six registered table definitions in their listed order. It
 * runs only when the dts.tableinit.enable system property is "true", and always inside a
 * DtsExcludeSyncContext that closes afterwards.
 */
package kd.bos.dts.init.table;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.datasync.DtsExcludeSyncContext;

public class TableInitialize {

    /**
     * Built once when the class loads. Each entry skips its work for accounts it has already
     * initialized.
     */
    private static final List<AbstractInitTable> tables = new ArrayList<>();

    static {
        tables.add(new SyncConfigSnapshotInitTable());
        tables.add(new SyncLogInitTable());
        tables.add(new SycnKsqlLogInitTable());
        tables.add(new SyncConfigInitTable());
        tables.add(new TableConfigInitTable());
        tables.add(new TableConfigEntryInitTable());
    }

    public static void initTable(){
        // Boolean.getBoolean reads a JVM system property and is false when that property is unset
        // or is anything other than "true", ignoring case.
        if(Boolean.getBoolean("dts.tableinit.enable")){
            // The context is closed by try-with-resources even when a table's initialization
            // throws, which stops the remaining tables.
            try(DtsExcludeSyncContext context = DtsExcludeSyncContext.create()){
                tables.forEach(table -> table.initTable());
            }
        }
    }


}
