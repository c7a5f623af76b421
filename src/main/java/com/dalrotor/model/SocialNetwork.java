package com.dalrotor.model;

/**
 * A social network the magazine is on: its name and the link to its page.
 */
public class SocialNetwork {

	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
