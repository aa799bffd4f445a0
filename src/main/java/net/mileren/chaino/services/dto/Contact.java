/*
 * Gathers one person's phone numbers and email addresses under a name.
 */
package net.mileren.chaino.services.dto;

import java.util.ArrayList;

public class Contact {
	private String name;
	private ArrayList<String> phones = new ArrayList<String>();
	private ArrayList<String> emails = new ArrayList<String>();
	

	public Contact(String contactValue, String type, String name) {
		this.name = name;
		addContactValue(contactValue, type);	
	}
	
	public void addContactValue(String contactValue, String type) {
		// Matching is exact and case-sensitive: "phone" or any other type is dropped silently.
		if(type.equals("PHONE")) {
			phones.add(contactValue);
		} else if (type.equals("EMAIL")) {
			emails.add(contactValue);
		}	
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
