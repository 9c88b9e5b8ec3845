package com.melvotia.server.base.domain.tenant;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of a tenant; in JSON and in role names it is the plain UUID.
 */
public record TenantId(@JsonValue UUID value) {

    @JsonCreator
    public TenantId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
