package com.evdazo.f3.android.corea.manager;

/**
 * 企业应用 (应用软件界面 CompanyAppUI 的一个图标)，由 SynComAppThread 从服务器同步，
 * TTCompanyAppMananger 存在本地。
 * <p>
 * An app opens its native module when moduleId (or nativeType) names a module of
 * ModuleController, with interfaceUrl and moduleType handed to it; otherwise its web address url
 * opens in the app's web view.
 */
public class TTCompanyApp {

	/** 服务器的应用 ID (AppID) */
	private int id;
	/**
	 * Strings start as "", which is what TTCompanyAppMananger reads back for a NULL column, so a
	 * stored app compares equal to one just parsed.
	 */
	private String appName = "";
	/** 图标地址 */
	private String iconKey = "";
	/** 网页地址 */
	private String url = "";
	/** 原生模块类型，"0" 或空为无 */
	private String nativeType = "";
	/** 原生模块 ID，0 为无 */
	private int moduleId;
	/** 原生模块的接口地址 */
	private String interfaceUrl = "";
	/** 模块的实例号 */
	private String moduleType = "";
	/**
	 * Server Version, 0 when absent or not a number.
	 */
	private int version;
	/** 排序，小的在前 */
	private int order;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNativeType() {
		return nativeType;
	}

	public void setNativeType(String nativeType) {
		this.nativeType = nativeType;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getInterfaceUrl() {
		return interfaceUrl;
	}

	public void setInterfaceUrl(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** 所有字段都相同 */
	public boolean sameAs(TTCompanyApp other) {
		// Order counts too, so a change in order alone makes SynComAppThread store the list again
		// and broadcast.
		return other != null && id == other.id && moduleId == other.moduleId
				&& version == other.version && order == other.order
				&& eq(appName, other.appName) && eq(iconKey, other.iconKey) && eq(url, other.url)
				&& eq(nativeType, other.nativeType) && eq(interfaceUrl, other.interfaceUrl)
				&& eq(moduleType, other.moduleType);
	}

	private static boolean eq(String a, String b) {
		// Two nulls are equal; null and "" are not.
		return a == null ? b == null : a.equals(b);
	}
}
