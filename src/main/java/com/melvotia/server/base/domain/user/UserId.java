package com.melvotia.server.base.domain.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of a user; in JSON and in role names it is the plain UUID.
 */
public record UserId(@JsonValue UUID value) {

    @JsonCreator
    public UserId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
