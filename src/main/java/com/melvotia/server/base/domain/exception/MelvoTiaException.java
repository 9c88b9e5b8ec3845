package com.melvotia.server.base.domain.exception;

import java.util.UUID;

import lombok.Getter;

import org.slf4j.helpers.MessageFormatter;

/**
 * A domain failure with its problem code, the arguments of the code's message, and a UUID that
 * identifies this occurrence in logs and in the problem document.
 */
@Getter
public class MelvoTiaException extends RuntimeException {

    private final transient ProblemCode problemCode;
    private final transient Object[] messageArguments;
    private final UUID problemUuid = UUID.randomUUID();

    public MelvoTiaException(final ProblemCode problemCode, final Object... messageArguments) {
        super(problemCode.getProblemCode());
        this.problemCode = problemCode;
        this.messageArguments = messageArguments;
    }

    /**
     * The technical message is for logs; its {} placeholders are filled from the technical
     * arguments in order.
     */
    public MelvoTiaException(final ProblemCode problemCode, final Object[] messageArguments, final String technicalMessage, final Object... technicalMessageArguments) {
        super(problemCode.getProblemCode() + ": " + MessageFormatter.arrayFormat(technicalMessage, technicalMessageArguments).getMessage());
        this.problemCode = problemCode;
        this.messageArguments = messageArguments;
    }

    public MelvoTiaException(final ProblemCode problemCode, final Throwable cause) {
        super(problemCode.getProblemCode(), cause);
        this.problemCode = problemCode;
        this.messageArguments = new Object[0];
    }

    public static Object[] arr(final Object... arguments) {
        return arguments;
    }
}
