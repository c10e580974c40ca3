/*
 * Groups of head parts together with a selected index, which starts at 0 and is not checked
 * against the groups list.
 */
package com.pritevik.emotion.headedit.model;

import java.util.ArrayList;

public class HeadPartCategory {
	 public ArrayList<HeadPartGroup> groups;
	 private int selectedIndex;
	 
	 public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}
	 
	 public HeadPartCategory(){
		 groups = new ArrayList<HeadPartGroup>();
	 }
	 
}
