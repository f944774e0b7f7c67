/*
 * Holds the utm campaign fields for one ad action and turns them into a URL query fragment. Fields
 * default to empty strings, and null or empty fields are left out of the fragment.
 */
package com.syvavo.ads.tracking.model;

import java.net.URLEncoder;

public class CampaignInfo {

	protected String source = "";
	protected String campaign = "";
	protected String content = "";
	protected String medium = "";
	protected String custom = "";

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCampaign() {
		return campaign;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	@Override
	public String toString() {
		// custom is not included in this text.
		return "CampaignInfo [source=" + source + ", campaign=" + campaign
				+ ", content=" + content + ", medium=" + medium + "]";
	}

	/**
	 * Only campaign is written without a leading "&", so the output starts with "&" when campaign
	 * is empty. For example, campaign "spring sale" and source "a.b" give
	 * "utm_campaign=spring+sale&utm_source=a.b". With campaign empty, the result is
	 * "&utm_source=a.b". Values use the one-argument URLEncoder.encode, which relies on the
	 * platform default charset.
	 */
	public static String toUrlParams(final CampaignInfo info) {
		String params = "";
		if (info.getCampaign() != null
				&& !info.getCampaign().equalsIgnoreCase("")) {
			params = "utm_campaign=" + URLEncoder.encode(info.getCampaign());
		}

		if (info.getSource() != null && !info.getSource().equalsIgnoreCase("")) {
			params = params + "&utm_source="
					+ URLEncoder.encode(info.getSource());
		}

		if (info.getMedium() != null && !info.getMedium().equalsIgnoreCase("")) {
			params = params + "&utm_medium="
					+ URLEncoder.encode(info.getMedium());
		}

		if (info.getContent() != null
				&& !info.getContent().equalsIgnoreCase("")) {
			params = params + "&utm_content="
					+ URLEncoder.encode(info.getContent());
		}
		
		if (info.getCustom() != null
				&& !info.getCustom().equalsIgnoreCase("")) {
			params = params + "&utm_custom="
					+ URLEncoder.encode(info.getCustom());
		}

		return params;
	}
}
