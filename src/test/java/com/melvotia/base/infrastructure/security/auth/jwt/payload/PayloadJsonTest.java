/*
 * Checks two things in the JWT payload model: JSON round trips through a plain Jackson
 * ObjectMapper, and the date-to-expiry conversion of JwtPayloadFactory.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload;

import static org.assertj.core.api.Assertions.assertThat;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyAccessJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.MelvoTiaJwtPayload;
import com.melvotia.server.base.domain.apikey.ApiKeyType;
import com.melvotia.server.base.domain.tenant.TenantId;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PayloadJsonTest {

    @Test
    void apiKeyPayloadKeepsItsClaimNamesAndTypeBothWays() throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        // issuedAt and expirationTime are plain epoch-second numbers, so the JSON shows them
        // unchanged.
        var payload = ApiKeyJwtPayload.builder().issuer("server").issuedAt(10).expirationTime(20).subject("key")
                .tenantId(new TenantId(UUID.randomUUID())).apiKeyType(ApiKeyType.READ_ONLY)
                .access(ApiKeyAccessJwtPayload.builder().allLabels(true).build()).build();

        String json = objectMapper.writeValueAsString(payload);

        // The type discriminator must be written exactly once, and the claim names use short JWT
        // names and hyphenated forms. The nested access object keeps its field name allLabels.
        assertThat(json).containsOnlyOnce("\"type\":\"api-key\"")
                .contains("\"iss\":\"server\"", "\"exp\":20", "\"tenant-id\":\"" + payload.getTenantId() + "\"",
                        "\"api-key-type\":\"READ_ONLY\"", "\"allLabels\":true");
        // Reading through the base type MelvoTiaJwtPayload must yield an equal ApiKeyJwtPayload,
        // so the type claim selects the subclass.
        assertThat(objectMapper.readValue(json, MelvoTiaJwtPayload.class)).isEqualTo(payload);
    }

    @Test
    void validityDateLastsToTheEndOfThatDay() {
        // An empty anonymous subclass compiles only if nothing is left to implement; it exists
        // just to reach endOfDayUnixTimestamp.
        long timestamp = new JwtPayloadFactory() { }.endOfDayUnixTimestamp(LocalDate.of(2026, 12, 31));

        // The conversion uses the system default zone, and end of day means the next midnight: 31
        // Dec 2026 gives 1 Jan 2027 00:00 local time.
        assertThat(LocalDateTime.ofInstant(Instant.ofEpochSecond(timestamp), ZoneId.systemDefault()))
                .isEqualTo(LocalDateTime.of(2027, 1, 1, 0, 0));
    }
}
