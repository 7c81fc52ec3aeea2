/*
 * Holds one video's title with its Player and Content objects, each null when the reply leaves it
 * out. getContent().getContent1() gives the format-1 URL but needs a null check on the Content
 * first.
 */
package com.eltarix.pudding.data.youtube;

import java.io.Serializable;

/**
 * One video of a YouTube search reply: its title, player page and content (stream) URLs.
 */
public class Items implements Serializable {

	private static final long serialVersionUID = -5530815565017733436L;

	private String title = null;
	private Player player = null;
	private Content content = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
}
