package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.melvotia.server.base.domain.label.LabelId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One selected entry of an API key's access scope.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiKeyLabelJwtPayload {
    private LabelId id;
}
