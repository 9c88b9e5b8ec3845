package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;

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
public class ApiKeyConfigurationGroupJwtPayload {
    private ConfigurationGroupId id;
}
