/*
 * Operations each updatable module exposes: report current info, back up, apply an update, and
 * revert.
 */
package com.ixtetor.wifi.update;

public interface ACNUpdateableModule {
	ACNModuleInfo getModuleInfo() throws ACNOperationException;
	boolean revert(ACNModuleUpdateInfo lastUpdateInfo);
	boolean backup(ACNModuleUpdateInfo moduleInfo);
	int update(ACNModuleUpdateInfo updateInfo);
}
