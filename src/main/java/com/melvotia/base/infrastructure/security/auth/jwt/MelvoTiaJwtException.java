/*
 * Exception for JWT authentication failures, built from a problem code plus message arguments, a
 * technical message or a cause, each passed unchanged to the parent. The ResponseStatus annotation
 * maps it to 401 when Spring turns it into a response.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import com.melvotia.server.base.domain.exception.MelvoTiaException;
import com.melvotia.server.base.domain.exception.ProblemCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.UNAUTHORIZED)
public class MelvoTiaJwtException extends MelvoTiaException {
    public MelvoTiaJwtException(final ProblemCode problemCode, final Object... messageArguments) {
        super(problemCode, messageArguments);
    }

    /**
     * Keeps user-facing message arguments apart from a technical message and its own arguments.
     */
    public MelvoTiaJwtException(final ProblemCode problemCode, final Object[] messageArguments, final String technicalMessage, final Object... technicalMessageArguments) {
        super(problemCode, messageArguments, technicalMessage, technicalMessageArguments);
    }

    public MelvoTiaJwtException(final ProblemCode problemCode, final Throwable e) {
        super(problemCode, e);
    }
}
