/*
 * A singleton that records each initialisation report of a configuration: it logs the operation
 * and status and keeps the latest status, which getStatus returns. Count reports and error reports
 * reuse the plain ones and log an extra line. Error reports always leave CONFIG_ERROR as the
 * status.
 */
package kd.bos.dts.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dts.define.DestinationRuleConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Reports the progress of a configuration's initialisation: logs it and keeps the last status per entity and
 * destination.
 */
public class DtsStatusReporterFactory {

    private static final Log log = LogFactory.getLog(DtsStatusReporterFactory.class);
    private static final DtsStatusReporterFactory reporter = new DtsStatusReporterFactory();

    /**
     * Keyed by String.valueOf of the config, so lookups match only when its string form matches; a
     * null config maps to "null".
     */
    private final Map<String, DtsStatusType> lastStatus = new ConcurrentHashMap<>();

    public static DtsStatusReporterFactory get() {
        return reporter;
    }

    public DtsStatusType getStatus(DestinationRuleConfig ruleConfig) {
        return lastStatus.get(String.valueOf(ruleConfig));
    }

    public void confInitReport(DestinationRuleConfig ruleConfig, String operateType, DtsStatusType type) {
        lastStatus.put(String.valueOf(ruleConfig), type);
        log.info("dts config " + ruleConfig + " " + operateType + " " + type);
    }

    public void confInitCountReport(DestinationRuleConfig ruleConfig, String operateType, DtsStatusType type, int total, String desc) {
        // Updates the status first, then logs the count as a separate line.
        confInitReport(ruleConfig, operateType, type);
        log.info("dts config " + ruleConfig + " count " + total + " " + desc);
    }

    public void confInitReportError(Exception e, DestinationRuleConfig ruleConfig) {
        // Replaces any earlier status, so getStatus returns CONFIG_ERROR until a later report
        // overwrites it.
        lastStatus.put(String.valueOf(ruleConfig), DtsStatusType.CONFIG_ERROR);
        log.error("dts config " + ruleConfig + " error", e);
    }

    public void confInitCountReportError(Exception e, DestinationRuleConfig ruleConfig, int count, String desc) {
        // Logs the exception through confInitReportError before the failed count.
        confInitReportError(e, ruleConfig);
        log.error("dts config " + ruleConfig + " " + desc + " failed count " + count);
    }
}
