/*
 * Listed from least to most severe; IxtetorRoamingImpl maps each value to the log4j level of the
 * same name.
 */
package com.ixtetor.wifi.roaming;

/**
 * Lowest level the SDK log writes (option IXTETOR_OPTION_LOG_LEVEL).
 */
public enum IxtetorLogLevel
{
    IXTETOR_LOG_LEVEL_DEBUG, IXTETOR_LOG_LEVEL_INFO, IXTETOR_LOG_LEVEL_WARN, IXTETOR_LOG_LEVEL_ERROR;
}
