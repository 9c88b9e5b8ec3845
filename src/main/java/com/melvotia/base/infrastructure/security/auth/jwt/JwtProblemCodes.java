/*
 * Lists the JWT problem codes, each holding an HTTP status code, a title key, a message key and a
 * potential-bug flag. The shorter constructors chain down to the four-argument constructor Lombok
 * generates. A message-only entry gets the generic authentication-failed title and 401. A
 * title-and-message entry gets 401. An entry given a status sets the flag to false. The problem
 * code string is the constant's name.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import com.melvotia.server.base.domain.exception.ProblemCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
@AllArgsConstructor
public enum JwtProblemCodes implements ProblemCode {
    AUTHORIZATION_FAILED_JWT_EXPIRED(HttpStatus.FORBIDDEN, "security.not-authorized.title", "security.authentication.jwt.expired"),
    AUTHORIZATION_FAILED_JWT_REVOKED(HttpStatus.FORBIDDEN, "security.not-authorized.title", "security.authentication.jwt.revoked"),

    /**
     * Message-only entries end up with status 401 and title key security.authentication.failed
     * through the constructor chain.
     */
    AUTHENTICATION_FAILED_JWT_INVALID("security.authentication.invalid-jwt"),
    AUTHENTICATION_FAILED_JWT_INVALID_SIGNATURE("security.authentication.invalid-jwt-signature"),
    AUTHENTICATION_FAILED_JWT_INVALID_PAYLOAD("security.authentication.invalid-jwt-payload"),

    AUTHENTICATION_FAILED_JWT_GENERATE("security.authentication.jwt.generation-failed"),

    AUTHENTICATION_JWT_PUBLIC_KEY_DESERIALIZATION_FAILED(HttpStatus.INTERNAL_SERVER_ERROR, "security.authentication.jwt.invalid-setup", "security.authentication.jwt.public-key.deserialization-failed"),
    AUTHENTICATION_JWT_PRIVATE_KEY_DESERIALIZATION_FAILED(HttpStatus.INTERNAL_SERVER_ERROR, "security.authentication.jwt.invalid-setup", "security.authentication.jwt.private-key.deserialization-failed"),
    /**
     * Only entry that calls the generated constructor directly, so it passes the status as an int
     * and is the only one flagged as a potential bug.
     */
    AUTHENTICATION_FAILED_JWT_NOT_SERIALIZABLE(HttpStatus.INTERNAL_SERVER_ERROR.value(), "security.authentication.failed", "security.authentication.jwt.serialization-failed", true),

    JWT_REFRESH_FAILED_FOR_NON_USERS(HttpStatus.BAD_REQUEST, "validation.invalid-parameter", "security.authentication.jwtRefresh.userOnly"),
    JWT_REFRESH_FAILED_LIMIT_REACHED(HttpStatus.BAD_REQUEST, "validation.invalid-parameter", "security.authentication.jwtRefresh.refreshLimitReached");

    private final int statusCode;
    private final String titleKey;
    private final String messageKey;

    /**
     * False for every entry built through the chained constructors.
     */
    private final boolean potentialBug;

    JwtProblemCodes(final String messageKey) {
        this("security.authentication.failed", messageKey);
    }

    JwtProblemCodes(final String titleKey, final String messageKey) {
        this(HttpStatus.UNAUTHORIZED, titleKey, messageKey);
    }

    JwtProblemCodes(final HttpStatus status, final String titleKey, final String messageKey) {
        this(status.value(), titleKey, messageKey, false);
    }

    @Override
    public String getProblemCode() {
        // Returns the constant name, e.g. AUTHENTICATION_FAILED_JWT_INVALID, so renaming a
        // constant changes the reported problem code.
        return name();
    }

}
