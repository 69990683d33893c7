package com.ixtetor.wifi.roaming;

/**
 * Options are passed to setOption with a boolean, String, IxtetorLogLevel or int value, and the
 * overload must match the option's kind.
 */
public enum IxtetorOption
{/** <br> IXTETOR_OPTIOIN_ENABLE_LOG-enables the sdk log
 * <br> IXTETOR_OPTIOIN_LOG_FILE_PATH-SDK internal log file path, the full file path
 * <br> IXTETOR_OPTION_LOG_LEVEL-Internal log detail level
 * <br> IXTETOR_OPTION_LOGIN_TIMEOUT-Login timeout
 * <br> IXTETOR_OPTION_PB_FILE_PATH-PhoneBook file path
 * <br> IXTETOR_OPTION_CFG_FILE_PATH-SDK default configuration file path
 * <br> IXTETOR_OPTION_ENABLE_CONSOLE_LOG -enables the sdk console log*/
    IXTETOR_OPTIOIN_ENABLE_LOG, IXTETOR_OPTIOIN_LOG_FILE_PATH, IXTETOR_OPTION_LOG_LEVEL,IXTETOR_OPTION_LOGIN_TIMEOUT,IXTETOR_OPTION_PB_FILE_PATH,IXTETOR_OPTION_CFG_FILE_PATH,IXTETOR_OPTION_ENABLE_CONSOLE_LOG;
}
