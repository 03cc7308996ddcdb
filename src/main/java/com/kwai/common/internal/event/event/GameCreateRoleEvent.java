package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: the player created a role (posted by reportExtraData with a role name).
 */
public interface GameCreateRoleEvent {
    @KwaiEventMethod
    void roleInfo(String roleName);
}
