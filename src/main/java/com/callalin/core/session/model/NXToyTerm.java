/*
 * Holds one term's fields and four string type constants; the copy constructor copies every field
 * one by one.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyTerm
		extends NXClassInfo {
	public static final String TYPE_TOAST = "toast";
	public static final String TYPE_PUSH = "push";
	public static final String TYPE_NIGHT_PUSH = "nightpush";
	public static final String TYPE_OPTIONAL = "optional";
	public int termID;
	public String title;
	public String contents;
	public int isAgree;
	public List<String> type;
	/**
	 * Starts at -1, unlike the other int fields, which start at 0.
	 */
	public int isOptional = -1;
	public int optional;

	public int pTermsID;
	public List<Integer> cTermsID;
	public int isUpdate;

	public NXToyTerm() {
	}

	public NXToyTerm(NXToyTerm term) {
		this.termID = term.termID;
		this.title = term.title;
		this.contents = term.contents;
		this.isAgree = term.isAgree;
		// Lists are assigned by reference, so the copy and the source share the same type and
		// cTermsID lists, and changes to either list's contents show in both terms.
		this.type = term.type;
		this.isOptional = term.isOptional;
		this.optional = term.optional;

		this.pTermsID = term.pTermsID;
		this.cTermsID = term.cTermsID;
		this.isUpdate = term.isUpdate;
	}
}
