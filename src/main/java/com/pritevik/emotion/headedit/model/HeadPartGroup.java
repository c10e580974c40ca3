/*
 * A named group of head parts with an id, an x, y position and an order value; its public parts
 * list starts empty and is filled directly.
 */
package com.pritevik.emotion.headedit.model;

import java.util.ArrayList;

public class HeadPartGroup {
	
	private int groupId;
	private String groupName;
	private int x;
	private int y;
	private int order;
	
	public ArrayList<HeadPart> parts;
	
	public HeadPartGroup(){
		parts = new ArrayList<HeadPart>();
	}
	
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
}
