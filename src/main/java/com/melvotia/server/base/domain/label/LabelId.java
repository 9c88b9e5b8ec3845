package com.melvotia.server.base.domain.label;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/**
 * Id of a label; in JSON and in role names it is the plain UUID.
 */
public record LabelId(@JsonValue UUID value) {

    @JsonCreator
    public LabelId {
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
