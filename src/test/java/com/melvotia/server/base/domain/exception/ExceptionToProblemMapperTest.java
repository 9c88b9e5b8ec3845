/*
 * Checks that ExceptionToProblemMapper turns a MelvoTiaJwtException into a Problem. The Problem
 * carries the code name, the exception's UUID, an HTTP status, and a title and detail looked up
 * for the given locale with the exception's argument filled in.
 */
package com.melvotia.server.base.domain.exception;

import static org.assertj.core.api.Assertions.assertThat;

import com.melvotia.base.infrastructure.security.auth.jwt.JwtProblemCodes;
import com.melvotia.base.infrastructure.security.auth.jwt.MelvoTiaJwtException;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticMessageSource;

class ExceptionToProblemMapperTest {

    @Test
    void exceptionBecomesProblemWithTextsForTheLocale() {
        var messages = new StaticMessageSource();
        messages.addMessage("security.not-authorized.title", Locale.GERMAN, "Nicht berechtigt");
        // The {0} placeholder is filled with the exception's extra argument, so 5L gives "Seit 5
        // Sekunden abgelaufen".
        messages.addMessage("security.authentication.jwt.expired", Locale.GERMAN, "Seit {0} Sekunden abgelaufen");
        var exception = new MelvoTiaJwtException(JwtProblemCodes.AUTHORIZATION_FAILED_JWT_EXPIRED, 5L);

        var problem = new ExceptionToProblemMapper(messages).convert(exception, Locale.GERMAN);

        // The expired-token code maps to status 403.
        assertThat(problem).isEqualTo(new Problem("AUTHORIZATION_FAILED_JWT_EXPIRED", exception.getProblemUuid(), 403,
                "Nicht berechtigt", "Seit 5 Sekunden abgelaufen"));
        // No English texts are registered, so the title comes back as its message key.
        assertThat(new ExceptionToProblemMapper(messages).convert(exception, Locale.ENGLISH).getTitle())
                .isEqualTo("security.not-authorized.title");
    }
}
