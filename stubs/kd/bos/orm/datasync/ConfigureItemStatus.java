// Stand-in for the host platform's status of a sync configuration item.
package kd.bos.orm.datasync;

public enum ConfigureItemStatus {
    prepare, prepareError
}
