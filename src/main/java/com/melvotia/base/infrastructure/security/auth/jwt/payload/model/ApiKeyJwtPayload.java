/*
 * Payload for API-key tokens, adding the key id, tenant, key type and access scope to the base
 * claims. It is built through the builder and deserialized by the reader as a payload.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.melvotia.server.base.domain.apikey.ApiKeyId;
import com.melvotia.server.base.domain.apikey.ApiKeyType;
import com.melvotia.server.base.domain.tenant.TenantId;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality also compares the inherited base claims, not only the fields declared here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@JsonPropertyOrder({"type", "issuer", "issuedAt", "expirationTime", "subject", "apiTokenId", "tenantId", "api-key-type", "access"})
public class ApiKeyJwtPayload extends MelvoTiaJwtPayload {
    @JsonProperty("api-token-id")
    private ApiKeyId apiTokenId;

    @JsonProperty("tenant-id")
    private TenantId tenantId;

    @JsonProperty("api-key-type")
    private ApiKeyType apiKeyType;

    @JsonProperty("access")
    private ApiKeyAccessJwtPayload access;

    // The builder is generated over this constructor, which always passes "api-key" as the type to
    // the superclass so callers cannot set it. The issuedAt and expirationTime values are epoch
    // seconds, since the reader compares the expiry against the current epoch second.
    @Builder
    public ApiKeyJwtPayload(String issuer, long issuedAt, long expirationTime, String subject, ApiKeyId apiTokenId, TenantId tenantId, ApiKeyType apiKeyType, ApiKeyAccessJwtPayload access) {
        super("api-key", issuer, issuedAt, expirationTime, subject);
        this.apiTokenId = apiTokenId;
        this.access = access;
        this.tenantId = tenantId;
        this.apiKeyType = apiKeyType;
    }


}
