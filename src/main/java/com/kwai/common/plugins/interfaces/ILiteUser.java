package com.kwai.common.plugins.interfaces;

/**
 * Plugin type of the lite user module (AllInUser's dispatcher). It adds no calls of its own; the
 * user calls go through IUser.
 */
public interface ILiteUser {
}
