/*
 * Copies a user's account fields out of an XML element into a Serializable object. Each string is
 * null when its child is absent, except card_ext and newsletter, which are set as described below.
 */
package com.ralvedor.worklifenab.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public String id, client_id, domain_id, type, username, 
		email, first_name, last_name, state, country, mobile, 
		card_ext, client_name, domain_url, unique_id, login_string;
	public boolean newsletter;
	
	public UserInfo(XmlElement user) {
		this.id = user.getTextFromChild("id");
		this.client_id = user.getTextFromChild("client_id");
		this.domain_id = user.getTextFromChild("domain_id");
		this.type = user.getTextFromChild("type");
		this.username = user.getTextFromChild("username");
		this.email = user.getTextFromChild("email");
		this.first_name = user.getTextFromChild("first_name");
		this.last_name = user.getTextFromChild("last_name");
		this.state = user.getTextFromChild("state");
		this.country = user.getTextFromChild("country");
		this.mobile = user.getTextFromChild("mobile");
		// Always starts with a dot, so a missing card_ext child yields the string ".null".
		this.card_ext = "." + user.getTextFromChild("card_ext");
		this.client_name = user.getTextFromChild("client_name");
		this.domain_url = user.getTextFromChild("domain_name");
		this.unique_id = user.getTextFromChild("unique_id");
		this.login_string = user.getTextFromChild("login_string");
		// Only the exact text "1" sets this; "0", "true", an absent child or any other value leave
		// it false.
		this.newsletter = "1".equals(user.getTextFromChild("newsletter"));
	}
}
