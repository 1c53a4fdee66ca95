/*
 * Parses a vote question and its options from a response whose fields sit under a data object,
 * building one VoteChoice per element of choiceItems in array order. Unlike the item classes that
 * catch and print errors, this class lets JSON errors propagate to the caller.
 */
package com.norrobex.protocol.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

//投票
public class VoteQuestion {
	
	/**题目ID*/
	private String questionId;
	
	/**题目*/
	private String question;
	
	private String topicId;
	
	/**选择列表*/
	private List<VoteChoice> choices = new ArrayList<VoteChoice>();
	
	/**单选 or 多选*/
	private boolean singleChoice;
	
	/**是否已投票*/
	private boolean hasVoted;
	
	/**总投票数*/
	private int totalVotes;
	
	/**
	 * Leaves the choice list empty and the other fields at their defaults.
	 */
	public VoteQuestion(){}
	
	public VoteQuestion(JSONObject json) throws JSONException{
		if(json != null){
			// org.json's getJSONObject throws when data is missing or is not an object, so such a
			// response fails the constructor.
			JSONObject jsonItem = json.getJSONObject("data");
			questionId = JsonHelper.getString("questionId",jsonItem);
			question = JsonHelper.getString("question",jsonItem);
			hasVoted = JsonHelper.getBoolean("hasVoted",jsonItem);
			topicId = JsonHelper.getString("topicId",jsonItem);
			singleChoice = JsonHelper.getBoolean("singleChoice",jsonItem);
			totalVotes = JsonHelper.getInt("totalVotes",jsonItem);
			
			JSONArray voteItems = JsonHelper.getJsonArray("choiceItems", jsonItem);
			
			for(int i=0;i<voteItems.length();i++){
				// Only name, content and voteNum are copied; each choice starts unselected.
				VoteChoice choice = new VoteChoice();
				JSONObject vic = voteItems.getJSONObject(i);
				choice.setName(JsonHelper.getString("name", vic));
				choice.setContent(JsonHelper.getString("content", vic));
				choice.setVoteNum(JsonHelper.getInt("voteNum", vic));
				choices.add(choice);
			}
			
		}
	}

	public boolean isSingleChoice() {
		return singleChoice;
	}


	/**
	 * Returns the internal list itself, so changes made through it change this question.
	 */
	public List<VoteChoice> getChoices() {
		return choices;
	}


	public int getTotalVotes() {
		return totalVotes;
	}
	
	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	@Override
	public String toString() {
		// Prints choices through List.toString, which uses Object's default string for each
		// VoteChoice because VoteChoice defines no toString.
		return "id:"+topicId+",questionId:"+questionId+",question:"+question+",hasVoted:"+hasVoted+",voteItems:"+choices;
	}
}
