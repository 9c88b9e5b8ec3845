package com.melvotia.server.base.domain.exception;

import java.util.UUID;

import lombok.Value;

/**
 * The problem document sent to a client for a MelvoTiaException.
 */
@Value
public class Problem {
    String problemCode;
    UUID problemUuid;
    int status;
    String title;
    String detail;
}
