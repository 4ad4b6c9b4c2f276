/*
 * Immutable value for one shell tab or home icon, built by ShellController.readItem from a tab or
 * item element: its name, plug and moduletype (0 when absent), an absolute or empty url, and an
 * ARGB text color.
 */
package com.evdazo.f3.android.corea.manager;

/**
 * 壳的一项：底部 tab 或首页图标。
 */
public class TTShellItem {

	private String tabbarName;
	private int plugId;
	private int moduleType;
	private String interfaceUrl;
	private int textColor;

	public TTShellItem(String tabbarName, int plugId, int moduleType, String interfaceUrl, int textColor) {
		this.tabbarName = tabbarName;
		this.plugId = plugId;
		this.moduleType = moduleType;
		this.interfaceUrl = interfaceUrl;
		this.textColor = textColor;
	}

	public String getTabbarName() {
		return tabbarName;
	}

	/** 对应模块的 id，-1 为信箱 */
	public int getPlugId() {
		return plugId;
	}

	public int getModuleType() {
		return moduleType;
	}

	public String getInterfaceUrl() {
		return interfaceUrl;
	}

	public int getTextColor() {
		return textColor;
	}
}
