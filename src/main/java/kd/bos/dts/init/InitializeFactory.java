/*
 * Maps a destination rule to its Initialize. Only BUSINESSDB has one; any other type, null
 * included, raises KDException with the dtserror code naming the type.
 */
package kd.bos.dts.init;

import kd.bos.dts.exception.DtsErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;

public class InitializeFactory {

    public static Initialize getInitializer(DestinationTransRule rule) {
        if (rule.getType() == DestinationType.BUSINESSDB) {
            return new BusinessDBInitialize(rule);
        }
        throw new KDException(DtsErrorCode.dtserror, new Object[] {"no initializer of destination " + rule.getType()});
    }
}
