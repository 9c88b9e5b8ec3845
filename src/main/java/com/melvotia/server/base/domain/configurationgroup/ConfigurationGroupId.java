package com.melvotia.server.base.domain.configurationgroup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of a configuration group; in JSON and in role names it is the plain UUID.
 */
public record ConfigurationGroupId(@JsonValue UUID value) {

    @JsonCreator
    public ConfigurationGroupId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
