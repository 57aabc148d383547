package com.ralrivo.simplemobilewifi2;

public enum CheckState {
    // State of the approval check (BxApproval.getApprovalState())
    NONE, STARTING, MANUAL_CHECK, NEAR_CHECK, FAR_CHECK
}
