/*
 * Holds one head: identity fields, sex, its list of parts, and a data string of part ids joined by
 * ';', as written by HeadCompositor.buildHead. clone copies the scalar fields and gives the copy
 * its own list of cloned parts, so editing a part of the copy leaves the original unchanged.
 */
package com.pritevik.emotion.headedit.model;

import android.util.Log;

import java.util.ArrayList;

public class HeadConfig implements Cloneable{
	private static final String TAG = "EmotionHead";

	private int id;
	private String name;
	private int version;
	private int sex;
	private String data;
	private long time;
	private int current;

	public ArrayList<HeadPart> parts = new ArrayList<HeadPart>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	public long getTime() {
		return time;
	}

	public void setTime( long time) {
		this.time = time;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}
	
	@Override
	public Object clone() {
		HeadConfig o = null;
		try {
			o = (HeadConfig) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			Log.e(TAG, "clone e:" + e.toString());

		}
		ArrayList<HeadPart> copyParts = new ArrayList<HeadPart>();
		for(int i = 0;i<parts.size();i++){
			HeadPart part = parts.get(i);
			copyParts.add((HeadPart) part.clone());
		}
		o.parts = copyParts;
		return o;
	}

}
