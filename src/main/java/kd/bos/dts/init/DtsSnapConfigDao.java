/*
 * Reads t_dts_datasyncconfig and its snapshot table on basedata into SyncConfigCompareInfo objects
 * with the same nine fields, and pairs them by fid to derive changes. Each change is tagged with
 * an OperationType and given a DestinationRuleConfig built from its destination fields. update
 * rewrites the snapshot row for a fid, so an applied configuration stops being reported.
 * updateStatus records a ConfigureItemStatus name on the configuration row.
 */
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.define.DestinationRuleConfig;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;
import kd.bos.dts.syncconfig.SyncConfigInfo;
import kd.bos.orm.datasync.ConfigureItemStatus;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.datasync.OperationType;

/**
 * Compares the sync configurations with the snapshot of those already applied.
 */
public enum DtsSnapConfigDao {
    /**
     * Single shared instance.
     */
    instance;

    /**
     * The configuration query, the snapshot query and the INSERT ... SELECT copy share these
     * columns. fenable is not among them, so the snapshot never stores the enable flag.
     */
    private static final String FIELDS = "fid, fentitynumber, fdestinationtype, fregion, fmappingrule, fbusinesstype, fentityfields, fdynentityfields, ftimingsequencefield";
    private static final String CONFIG_SQL = "select " + FIELDS + ", fenable from t_dts_datasyncconfig";
    private static final String SNAP_SQL = "select " + FIELDS + " from t_dts_datasyncconfig_snap";
    private static final String STATUS_SQL = "update t_dts_datasyncconfig set fstatus = ? where fid = ?";
    private static final String DELETE_SNAP_SQL = "delete from t_dts_datasyncconfig_snap where fid = ?";
    private static final String INSERT_SNAP_SQL = "insert into t_dts_datasyncconfig_snap (" + FIELDS + ") select " + FIELDS + " from t_dts_datasyncconfig where fid = ?";

    /**
     * Reads the applied snapshot, not the live configuration, and returns null when no snapshot
     * exists for the fid.
     */
    public SyncConfigInfo getConfigInfo(long id) {
        List<SyncConfigCompareInfo> infos = query(SNAP_SQL + " where fid = ?", id);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * Runs the full comparison on each call, then keeps changes whose four destination fields all
     * match exactly; a null matches only null.
     */
    public List<SyncConfigCompareInfo> getDtsConfigChanged(String entityNumber, String destinationType, String region, String mappingRule) {
        return getDtsConfigChanged().stream().filter(c -> Objects.equals(entityNumber, c.getEntitynumber())
                && Objects.equals(destinationType, c.getDestinationtype()) && Objects.equals(region, c.getRegion())
                && Objects.equals(mappingRule, c.getMappingrule())).collect(Collectors.toList());
    }

    /**
     * An enabled configuration without snapshot is an INSERT, one whose fields differ from the snapshot an UPDATE;
     * a disabled or removed configuration with a snapshot is a DELETE.
     */
    public List<SyncConfigCompareInfo> getDtsConfigChanged() {
        Map<Long, SyncConfigCompareInfo> snaps = new LinkedHashMap<>();
        // The LinkedHashMap keeps the snapshot query's order for the deletions added at the end.
        query(SNAP_SQL).forEach(snap -> snaps.put(snap.getFid(), snap));
        List<SyncConfigCompareInfo> changes = new ArrayList<>();
        for (SyncConfigCompareInfo config : query(CONFIG_SQL)) {
            // Removing pairs each configuration with its snapshot, so whatever remains after the
            // loop has no configuration row at all.
            SyncConfigCompareInfo snap = snaps.remove(config.getFid());
            if (config.getOperationStates() == OperationType.DELETE) {
                // A disabled configuration is reported only if it had been applied, and uses the
                // snapshot's values, because those are what the destination holds.
                if (snap != null) {
                    changes.add(change(snap, OperationType.DELETE));
                }
            } else if (snap == null) {
                changes.add(change(config, OperationType.INSERT));
            } else if (!Objects.equals(config.getEntityfields(), snap.getEntityfields())
                    || !Objects.equals(config.getDynEntityfields(), snap.getDynEntityfields())
                    || !Objects.equals(config.getTimingSequenceField(), snap.getTimingSequenceField())) {
                // If either side has no entity fields, the old list is empty and every configured
                // field counts as new. For example, snapshot "a,b" and configuration "a,b,c" give
                // new fields "c".
                List<String> oldFields = config.getEntityfields() == null || snap.getEntityfields() == null ? List.of()
                        : Arrays.asList(snap.getEntityfields().split(","));
                config.setConfiggedNewEntityFileds(config.getEntityfields() == null ? null : Arrays.stream(config.getEntityfields()
                        .split(",")).filter(f -> !oldFields.contains(f)).collect(Collectors.joining(",")));
                // True only when the configuration now covers all fields and the snapshot did not.
                config.setNewAllFields(config.isAllFields() && !snap.isAllFields());
                changes.add(change(config, OperationType.UPDATE));
            }
        }
        // Snapshots with no configuration row left become DELETE, after all changes derived from
        // configuration rows.
        snaps.values().forEach(snap -> changes.add(change(snap, OperationType.DELETE)));
        return changes;
    }

    public void updateStatus(SyncConfigCompareInfo compare, ConfigureItemStatus status) {
        // Stores the enum constant's name.
        DB.execute(DBRoute.basedata, STATUS_SQL, status.name(), compare.getFid());
    }

    /**
     * Copies the applied configuration row into the snapshot; a deleted one leaves it.
     */
    public void update(SyncConfigCompareInfo compare) {
        // Deletes and then copies the configuration row as it stands at this moment, not the
        // compared object's values; for a DELETE the snapshot row is simply removed.
        DB.execute(DBRoute.basedata, DELETE_SNAP_SQL, compare.getFid());
        if (compare.getOperationStates() != OperationType.DELETE) {
            DB.execute(DBRoute.basedata, INSERT_SNAP_SQL, compare.getFid());
        }
    }

    private SyncConfigCompareInfo change(SyncConfigCompareInfo compare, OperationType operationType) {
        // Mutates and returns the same object, so the caller's instance carries the operation and
        // the destination.
        compare.setOperationStates(operationType);
        DestinationTransRule rule = new DestinationTransRule();
        rule.setType(DestinationType.getType(compare.getDestinationtype()));
        rule.setRegion(compare.getRegion());
        rule.setMappingrule(compare.getMappingrule());
        rule.setBusinessType(compare.getBusinessType());
        compare.setDestinationEntityConfig(DestinationRuleConfig.get(compare.getEntitynumber(), rule));
        return compare;
    }

    /**
     * A disabled configuration row comes back with operation DELETE.
     */
    private List<SyncConfigCompareInfo> query(String sql, Object... params) {
        List<SyncConfigCompareInfo> infos = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("DtsSnapConfigDao", DBRoute.basedata, sql, params)) {
            for (Row row : ds) {
                SyncConfigCompareInfo info = new SyncConfigCompareInfo();
                // fid must be a non-null number; casting to Number accepts any numeric type the
                // driver returns.
                info.setFid(((Number) row.get("fid")).longValue());
                info.setEntitynumber((String) row.get("fentitynumber"));
                info.setDestinationtype((String) row.get("fdestinationtype"));
                info.setRegion((String) row.get("fregion"));
                info.setMappingrule((String) row.get("fmappingrule"));
                info.setBusinessType((String) row.get("fbusinesstype"));
                info.setConfiggedEntityfields((String) row.get("fentityfields"));
                info.setDynEntityfields((String) row.get("fdynentityfields"));
                info.setTimingSequenceField((String) row.get("ftimingsequencefield"));
                // Only the exact string "0" marks a row disabled; any other value, null included,
                // leaves the operation unset.
                if ("0".equals(row.get("fenable"))) {
                    info.setOperationStates(OperationType.DELETE);
                }
                infos.add(info);
            }
        }
        return infos;
    }
}
