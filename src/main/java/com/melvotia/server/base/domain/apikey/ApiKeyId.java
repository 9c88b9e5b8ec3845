package com.melvotia.server.base.domain.apikey;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of an API key; in JSON and in role names it is the plain UUID.
 */
public record ApiKeyId(@JsonValue UUID value) {

    @JsonCreator
    public ApiKeyId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
