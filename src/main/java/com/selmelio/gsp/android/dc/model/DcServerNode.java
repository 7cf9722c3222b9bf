/*
 * Each constant holds one fixed endpoint address, set in its constructor and returned unchanged by
 * getDcUrl; the enum has no other state.
 */
package com.selmelio.gsp.android.dc.model;

public enum DcServerNode {

	US("http://log.us.dc.example/restapi.php"), QQ(
			"http://qq.dc.example/restapi.php"), CN(
			"http://log.cn.dc.example/restapi.php"), TW(
			"http://tw.dc.example/restapi.php"), QA1(
			"http://qa.dc.example/restapi.php"), QA2(
			"http://203.0.113.73/restapi.php");

	private String dcUrl;

	private DcServerNode(String url) {
		this.dcUrl = url;
	}

	public String getDcUrl() {
		return dcUrl;
	}
}
