/*
 * Describes a connection category by id, name, visibility, order and connection count. Two
 * categories count as equal when both id and name match. toString shows a label looked up from the
 * app's string resources.
 */
package net.mileren.chaino.services.dto;

import android.content.Context;

import net.mileren.chaino.ChainoApp;

public class Category {
	private String id;
	private String name;
	private boolean isPublic;
	private boolean isVisible;
	private int order;
	private int noOfConnections;
	private String userFriendlyName;

	public Category(){}

	/**
	 * Only id and name take part; order, visibility and counts are ignored.
	 */
	@Override
	public boolean equals(Object other) {
		Category otherCategory = (Category) other;
		if(id.equals(otherCategory.getId()) && name.equals(otherCategory.getName()))
			return true;
		else
			return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNoOfConnections() {
		return noOfConnections;
	}

	public int getOrder() {
		return order;
	}

	public String getUserFriendlyName() {
		return userFriendlyName;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNoOfConnections(int noOfConnections) {
		this.noOfConnections = noOfConnections;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void setUserFriendlyName(String userFriendlyName) {
		this.userFriendlyName = userFriendlyName;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	@Override
	public String toString() {
		// Whitespace is stripped to form a resource name, so "Close Friends" becomes the key
		// "CloseFriends".
		String key = name.replaceAll("\\s+","");
		int resource;
		Context context = ChainoApp.appContext;
		// Looks the key up as a string resource in the app's own package through the application
		// context.
		resource = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return context.getResources().getString(resource);
	}

}
