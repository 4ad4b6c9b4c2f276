package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：上传头像, {code, notice, bean: {icon}}: the address of the stored picture.
 */
public class OutUploadPic extends BaseResponse {
	/**
	 * May be null; check the bean before reading getIcon.
	 */
	private OutUploadPicBean bean;

	public OutUploadPicBean getBean() {
		return bean;
	}

	public void setBean(OutUploadPicBean bean) {
		this.bean = bean;
	}

	public static class OutUploadPicBean {
		private String icon;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
