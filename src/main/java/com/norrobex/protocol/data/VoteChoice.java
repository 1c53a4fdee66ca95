/*
 * Mutable holder for one vote option's name, text and vote count, plus a selected flag that starts
 * false and that VoteQuestion never sets.
 */
package com.norrobex.protocol.data;

public class VoteChoice {
	
	private String name;
	
	private String content;
	
	private int voteNum;
	
	private boolean selected = false;//是否被选中

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}

}
