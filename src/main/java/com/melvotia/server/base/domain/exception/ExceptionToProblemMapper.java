package com.melvotia.server.base.domain.exception;

import java.util.Locale;

import lombok.RequiredArgsConstructor;

import org.springframework.context.MessageSource;

/**
 * Turns a MelvoTiaException into the problem document for a locale; a key without a text stands
 * for itself.
 */
@RequiredArgsConstructor
public class ExceptionToProblemMapper {

    private final MessageSource messageSource;

    public Problem convert(MelvoTiaException exception, Locale locale) {
        ProblemCode code = exception.getProblemCode();
        return new Problem(code.getProblemCode(), exception.getProblemUuid(), code.getStatusCode(),
                messageSource.getMessage(code.getTitleKey(), null, code.getTitleKey(), locale),
                messageSource.getMessage(code.getMessageKey(), exception.getMessageArguments(), code.getMessageKey(), locale));
    }
}
