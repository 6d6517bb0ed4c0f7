/*
 * Records one finished cloud operation: the row id, the CloudContract operation type and the
 * finish time are fixed at construction, and only the source id can be replaced afterwards through
 * setSourceId.
 */
package com.lanvilor.client;

import com.lanvilor.provider.CloudContract;

public class CloudHistory {
    private long id;
    private CloudContract.OperationTypeValues operationType;
    private String sourceId;
    private long finishTime;

    public CloudHistory(long id, CloudContract.OperationTypeValues operationType, String sourceId, long finishTime) {
        this.id = id;
        this.operationType = operationType;
        this.sourceId = sourceId;
        this.finishTime = finishTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getId() {
        return id;
    }

    public CloudContract.OperationTypeValues getOperationType() {
        return operationType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        // The id is left out of the text, so two records that differ only by id print the same.
        return "CloudHistory{" + "finish_time=" + finishTime + ", sourceId='" + sourceId + '\'' + ", operation_type=" + operationType + '}';
    }
}
