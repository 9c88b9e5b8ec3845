package com.melvotia.server.base.domain.environment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of an environment; in JSON and in role names it is the plain UUID.
 */
public record EnvironmentId(@JsonValue UUID value) {

    /**
     * The id of "no environment", as used in data role names.
     */
    public static final EnvironmentId EMPTY = new EnvironmentId(new UUID(0, 0));

    @JsonCreator
    public EnvironmentId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
