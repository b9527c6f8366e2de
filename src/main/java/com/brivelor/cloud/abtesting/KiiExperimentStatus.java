/*
 * Maps the integer status codes in experiment JSON to four states, with 0 through 3 following
 * declaration order.
 */
package com.brivelor.cloud.abtesting;

public enum KiiExperimentStatus {
    DRAFT,
    RUNNING,
    PAUSED,
    TERMINATED;
    static KiiExperimentStatus getStatus(int statusCode) {
        KiiExperimentStatus status;
        switch ( statusCode ) {
        case 0:
            status = KiiExperimentStatus.DRAFT;
            break;
        case 1:
            status = KiiExperimentStatus.RUNNING;
            break;
        case 2:
            status = KiiExperimentStatus.PAUSED;
            break;
        case 3:
            status = KiiExperimentStatus.TERMINATED;
            break;
        default:
            // Any other code, such as 4 or -1, raises this unchecked exception.
            throw new RuntimeException("unknown statusCode");
        }
        return status;
    }
}
