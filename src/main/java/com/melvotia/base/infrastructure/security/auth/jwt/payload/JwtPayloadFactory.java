/*
 * Base for payload factories, supplying an expiry timestamp helper.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.time.ZoneId;

public abstract class JwtPayloadFactory {
    /**
     * Returns the first second of the following day in the system zone, so a token stays valid
     * through all of validUntil.
     */
    protected long endOfDayUnixTimestamp(@NotNull LocalDate validUntil) {
        return validUntil.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

}
