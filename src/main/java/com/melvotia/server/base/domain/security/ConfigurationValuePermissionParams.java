package com.melvotia.server.base.domain.security;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.tenant.TenantId;

/**
 * Where a configuration value lies, as a permission check of that value needs it.
 */
public interface ConfigurationValuePermissionParams {
    TenantId getTenantId();

    ConfigurationGroupId getConfigurationGroupId();

    EnvironmentId getEnvironmentId();

    boolean isSecured();

    String getContext();
}
