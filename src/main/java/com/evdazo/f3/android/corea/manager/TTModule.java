/*
 * Immutable pair of a module id and the full class name of the page that opens that module, both
 * set in the constructor.
 */
package com.evdazo.f3.android.corea.manager;

/**
 * 模块：模块 id 与打开它的页面类名。
 */
public class TTModule {

	private int moduleId;
	private String moduleEnter;

	public TTModule(int moduleId, String moduleEnter) {
		this.moduleId = moduleId;
		this.moduleEnter = moduleEnter;
	}

	public int getModuleId() {
		return moduleId;
	}

	/** 模块入口页面的完整类名 */
	public String getModuleEnter() {
		return moduleEnter;
	}
}
