package com.melvotia.server.base.domain.exception;

/**
 * Names one kind of problem: its code, the HTTP status it answers with, and the message keys of
 * its title and detail.
 */
public interface ProblemCode {
    String getProblemCode();

    int getStatusCode();

    String getTitleKey();

    String getMessageKey();
}
